/*
 * Stand-in for pdfium-android's PdfiumCore, whose native renderer cannot load on this JVM. The page
 * count and page sizes are read from the real document by PDFBox; drawing a page is a placeholder
 * that fills it with one plain paper colour. Document info, contents and links are empty. It sits
 * in pdfium's package because PdfDocument's constructor is package-private.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdfiumCore {

    private static final int PAPER = Color.rgb(250, 246, 235);

    private final int mCurrentDpi;
    private final Map<PdfDocument, List<Size>> pageSizes = new ConcurrentHashMap<>();

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The stream is left open: closeDocument closes the descriptor, as the real one does.
        PdfDocument document = newDocument(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        List<Size> sizes = new ArrayList<>();
        try (PDDocument pdf = Loader.loadPDF(data, password == null ? "" : password)) {
            for (PDPage page : pdf.getPages()) {
                PDRectangle box = page.getCropBox();
                int width = Math.round(box.getWidth() * mCurrentDpi / 72);
                int height = Math.round(box.getHeight() * mCurrentDpi / 72);
                sizes.add(page.getRotation() % 180 == 0 ? new Size(width, height) : new Size(height, width));
            }
        }
        PdfDocument document = new PdfDocument();
        pageSizes.put(document, sizes);
        return document;
    }

    public int getPageCount(PdfDocument doc) {
        return pageSizes.get(doc).size();
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return pageSizes.get(doc).get(index);
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        doc.mNativePagesPtr.put(pageIndex, (long) pageIndex);
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(PAPER);
    }

    public void closeDocument(PdfDocument doc) {
        pageSizes.remove(doc);
        doc.mNativePagesPtr.clear();
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
            doc.parcelFileDescriptor = null;
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return Collections.emptyList();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        // No page has links here, so nothing is ever mapped.
        return new RectF();
    }
}
