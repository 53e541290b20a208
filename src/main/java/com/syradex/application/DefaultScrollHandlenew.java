package com.syradex.application;

import android.content.Context;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

/**
 * Scroll handle of the day reader: the library's handle, which shows the current page and lets the
 * reader drag through the book.
 */
public class DefaultScrollHandlenew extends DefaultScrollHandle {

    public DefaultScrollHandlenew(Context context) {
        super(context);
    }
}
