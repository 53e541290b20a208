package com.syradex.application;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

/**
 * Scroll handle of the night reader: the library's handle in night colours, white text on a dark
 * tab.
 */
public class DefaultScrollHandlernight extends DefaultScrollHandle {

    public DefaultScrollHandlernight(Context context) {
        super(context);
        setTextColor(Color.WHITE);
    }

    @Override
    public void setupLayout(PDFView pdfView) {
        // The library sets its light tab here, so the night colour goes on after it.
        super.setupLayout(pdfView);
        getBackground().mutate().setTint(ContextCompat.getColor(context, R.color.lightblack));
    }
}
