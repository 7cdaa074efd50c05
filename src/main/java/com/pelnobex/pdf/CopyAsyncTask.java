/*
 * Untyped AsyncTask base: subclasses take, report and return plain Objects and cast the result
 * themselves.
 */
package com.pelnobex.pdf;

import android.os.AsyncTask;

public abstract class CopyAsyncTask extends AsyncTask<Object, Object, Object> {
}
