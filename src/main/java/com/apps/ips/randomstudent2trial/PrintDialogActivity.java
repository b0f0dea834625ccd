/*
 * Shows a cloud print dialog web page in a WebView and hands it the document this activity was
 * started with. A JavaScript bridge named AndroidPrintDialog exposes the intent's type, its
 * "title" extra, and its data as base64 text. Once the dialog page finishes loading, injected
 * script builds the print document from those values. A second script forwards posted messages
 * back to the bridge, which finishes the activity when the dialog reports it has closed. Links to
 * the scanner host start a QR scan, and a scanned network URL is loaded into the WebView.
 */
package com.apps.ips.randomstudent2trial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrintDialogActivity extends Activity {

    /**
     * Set in onCreate before the page loads, and read later by the bridge methods when the page
     * script calls them.
     */
    Intent intent;
    private static final String DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";
    private WebView webView;

   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code passed to startActivityForResult in
            // shouldOverrideUrlLoading.
            case 65743:
                if (resultCode == RESULT_OK && data != null) {
                    String scanResult = data.getStringExtra("SCAN_RESULT");
                    // Only http or https scan results are loaded. Any other text is ignored.
                    if (URLUtil.isNetworkUrl(scanResult)) {
                        this.webView.loadUrl(scanResult);
                    }
                }
                break;
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_dialog);
        this.webView = ((WebView) findViewById(R.id.webview));
        intent = getIntent();
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new PrintWebViewClient());
        // The name must match window.AndroidPrintDialog in the script injected by onPageFinished.
        this.webView.addJavascriptInterface(new PrintDialogBridge(), "AndroidPrintDialog");
        this.webView.loadUrl(DIALOG_URL);
    }

    /**
     * Called by the dialog page's script: it hands over the PDF the activity was started with
     * (its data Uri, type and "title" extra), and closes the activity when the dialog closes.
     */
    final class PrintDialogBridge {
        @JavascriptInterface
        public String getType() {
            return intent.getType();
        }

        @JavascriptInterface
        public String getTitle() {
            return intent.getStringExtra("title");
        }

        @JavascriptInterface
        public String getContent() {
            try {
                // Reads the whole data Uri into memory in 4096-byte chunks. The loop stops when
                // read returns 0 or -1.
                InputStream in = getContentResolver().openInputStream(intent.getData());
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    content.write(buffer, 0, length);
                }
                in.close();
                // The DEFAULT flag inserts line breaks in the output. The page is told this text
                // is base64 through getEncoding.
                return Base64.encodeToString(content.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                // A read failure hands the page empty content rather than throwing into the
                // script.
                return "";
            }
        }

        @JavascriptInterface
        public String getEncoding() {
            return "base64";
        }

        @JavascriptInterface
        public void onPostMessage(String message) {
            if (message.startsWith("cp-dialog-on-close")) {
                finish();
            }
        }
    }

    private final class PrintWebViewClient extends WebViewClient {
        public void onPageFinished(WebView webView, String url) {
            // The exact URL comparison means the document and listener are injected only into the
            // dialog page, not into pages reached by later links.
            if (PrintDialogActivity.DIALOG_URL.equals(url)) {
                webView.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument(window.AndroidPrintDialog.getType(),window.AndroidPrintDialog.getTitle(),window.AndroidPrintDialog.getContent(),window.AndroidPrintDialog.getEncoding()))");
                webView.loadUrl("javascript:window.addEventListener('message',function(evt){window.AndroidPrintDialog.onPostMessage(evt.data)}, false)");
            }
        }

        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("http://zxing.appspot.com")) {
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                try {
                    PrintDialogActivity.this.startActivityForResult(intent, 65743);
                } catch (ActivityNotFoundException e) {
                    // If no app handles the scan intent, the link is simply opened in the WebView.
                    webView.loadUrl(url);
                }
            } else if (URLUtil.isNetworkUrl(url)) {
                webView.loadUrl(url);
            }
            // A network link has been handled above (scanner started or URL loaded), so the
            // WebView does not load it a second time.
            return URLUtil.isNetworkUrl(url);
        }
    }
}
