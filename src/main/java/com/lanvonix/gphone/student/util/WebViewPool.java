/*
 * Keeps one shared pool of WebViews per page kind, each loaded with its page at creation, so a
 * screen can borrow a view that already holds its document. get hands out a pooled view that is
 * still alive, or builds and loads a new one. set cleans a view and files it back into the list
 * for its type, while clearMemory and clear destroy the pooled views. A SparseArray keyed by each
 * view's hashCode links the view to its current borrower's loadSuccess callback, and the shared
 * WebViewClient uses it to report page loads and jsbridge messages.
 */
package com.lanvonix.gphone.student.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lanvonix.gphone.student.constant.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewPool {
    public static final String TYPE_ANSWER = "answer";
    public static final String TYPE_ANALYSIS = "analysis";
    public static final String TYPE_MISTAKE = "mistake";
    public static final String TYPE_MISREDO = "misredo";
    /**
     * Bound to the main looper, so the delayed onSuccess for a reused view runs on the UI thread
     * whichever thread called get.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Lists hold weak references, so a view that only the pool refers to can still be collected; a
     * null slot (handed out) or a collected one is free for the next set.
     */
    private ArrayList<WeakReference<WebView>> mAnswer_WebViewList = new ArrayList<>();
    private ArrayList<WeakReference<WebView>> mAnalysis_WebViewList = new ArrayList<>();
    private ArrayList<WeakReference<WebView>> mMistake_WebViewList = new ArrayList<>();
    private ArrayList<WeakReference<WebView>> mMisredo_WebViewList = new ArrayList<>();
    /**
     * Maps a view's hashCode to the callback of whoever holds that view; the WebViewClient looks
     * it up on page finish and on bridge calls.
     */
    private SparseArray<loadSuccess> mSparseArray = new SparseArray<>();
    /**
     * True only while clearMemory runs; a set that sees it destroys the view instead of pooling
     * it.
     */
    private boolean isClear = false;

    private WebViewPool(){

    }

    public static WebViewPool getInstance() {
        return Factory.POOL;
    }

   public void init(){
       // Destroys the currently pooled views, then swaps in empty lists and an empty callback map,
       // dropping every earlier registration.
       clearMemory();
       mAnswer_WebViewList = new ArrayList<>();
       mAnalysis_WebViewList = new ArrayList<>();
       mMistake_WebViewList = new ArrayList<>();
       mMisredo_WebViewList = new ArrayList<>();
       mSparseArray = new SparseArray<>();
   }


    public  WebView get(final loadSuccess loadSuccess, String type, Context context)
    {
        synchronized (this){
            WebView webView = null;
            // A type other than the four constants matches no case, so null is returned.
            switch (type){
                case TYPE_ANSWER:
                    webView = getWebView(loadSuccess, type, mAnswer_WebViewList, context);
                    break;
                case TYPE_ANALYSIS:
                    webView = getWebView(loadSuccess, type, mAnalysis_WebViewList, context);
                    break;
                case TYPE_MISTAKE:
                    webView = getWebView(loadSuccess, type, mMistake_WebViewList, context);
                    break;
                case  TYPE_MISREDO:
                    webView = getWebView(loadSuccess, type, mMisredo_WebViewList, context);
            }
            return webView;
        }
    }

    /**
     * Takes the first live view in the list, marks it handed out by nulling its slot, and
     * registers loadSuccess under its hashCode; with no live view it creates and loads a new one.
     * For example, slots [null, collected, live] return the third view and leave its slot null.
     */
    private WebView getWebView(final loadSuccess loadSuccess, String type,ArrayList<WeakReference<WebView>> webViewList, Context context)
    {
        if(webViewList.size() == 0) {
            return createWebView(loadSuccess, type, context);
        }
        for(int i = 0; i < webViewList.size(); i++) {
            if(webViewList.get(i) != null&& webViewList.get(i).get() != null) {
                WebView webView = webViewList.get(i).get();
                webViewList.set(i, null);
                // A reused view is not reloaded here, so instead of waiting for onPageFinished the
                // borrower gets onSuccess from a main-thread post 500 ms later.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        loadSuccess.onSuccess();
                    }
                }
                        ,500L);
                // Re-keying by hashCode points bridge messages from this view at the new borrower.
                mSparseArray.put(webView.hashCode(), loadSuccess);
                return webView;
            }
        }
        return createWebView(loadSuccess, type, context);
    }

    public void set(WebView webView, String type) {
        synchronized (this){
            // A returned view has no owner, so the owner's callback is let go.
            mSparseArray.remove(webView.hashCode());
            // The view is paused and its cache, animation and focus cleared, but its page is not
            // reloaded, so the next borrower receives it with the same document.
            webView.onPause();
            webView.clearCache(true);
            webView.clearAnimation();
            webView.clearFocus();
            if(isClear){
                webView.destroy();
            }else{
                // An unknown type matches no case, so the view is neither pooled nor destroyed.
                switch (type){
                    case TYPE_ANSWER:
                        setWebView(webView, mAnswer_WebViewList);
                        break;
                    case TYPE_ANALYSIS:
                        setWebView(webView, mAnalysis_WebViewList);
                        break;
                    case TYPE_MISTAKE:
                        setWebView(webView, mMistake_WebViewList);
                        break;
                    case TYPE_MISREDO:
                        setWebView(webView, mMisredo_WebViewList);
                        break;
                }
            }
        }
    }

    /**
     * Reuses the first null or collected slot so the list does not grow with each return; a new
     * entry is appended only when every slot holds a live view. Slots [live, null] place the view
     * at index 1.
     */
    private void setWebView(WebView webView,ArrayList<WeakReference<WebView>> webViewList) {
        for (int i = 0; i < webViewList.size(); i++) {
            if(webViewList.get(i) == null || webViewList.get(i).get() == null) {
                webViewList.set(i, new WeakReference<WebView>(webView));
                return;
            }
        }
        webViewList.add(new WeakReference<WebView>(webView));
    }

    /**
     * Destroys each live pooled view while isClear is raised, but leaves the list entries and the
     * callback map as they are; clear and init reset those afterwards.
     */
    public void clearMemory() {
        this.isClear = true;
        for (WeakReference<WebView> answerWebView : mAnswer_WebViewList) {
            if (answerWebView != null && answerWebView.get() != null) {
                answerWebView.get().destroy();
            }
        }

        for (WeakReference<WebView> analysisWebView : mAnalysis_WebViewList) {
            if (analysisWebView != null && analysisWebView.get() != null) {
                analysisWebView.get().destroy();
            }
        }

        for (WeakReference<WebView> mistakeWebView : mMistake_WebViewList) {
            if (mistakeWebView != null && mistakeWebView.get() != null) {
                mistakeWebView.get().destroy();
            }
        }
        for (WeakReference<WebView> misredoWebView : mMisredo_WebViewList) {
            if (misredoWebView != null && misredoWebView.get() != null) {
                misredoWebView.get().destroy();
            }
        }
        isClear = false;
    }

    public void clear() {
        // After the views are destroyed, all four lists and the callback map are emptied, so later
        // get calls build fresh views.
        clearMemory();

        this.mAnswer_WebViewList.clear();

        this.mAnalysis_WebViewList.clear();

        mMistake_WebViewList.clear();

        mMisredo_WebViewList.clear();

        mSparseArray.clear();
    }

    /**
     * Callback a borrower passes to get: onSuccess when its page is ready, onJsToNative with the
     * msgType and data query parameters of a jsbridge URL sent by the page.
     */
    public interface loadSuccess
    {

        public void onSuccess();
        public void onJsToNative(String type, String data);

    }

   /**
    * Registers the callback before loadUrl so onPageFinished can find it.
    */
   private WebView createWebView(loadSuccess loadSuccess, String type, Context context)
   {
       WebView webView = new WebView(context);
       RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
       webView.setLayoutParams(layoutParams);
       mSparseArray.put(webView.hashCode(), loadSuccess);
       settingWebView(webView, type);
       return webView;
   }

    private void settingWebView(WebView webView,String type){
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // JavaScript and DOM storage are enabled for the loaded page, which reports back to
            // native code through jsbridge URLs.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);

            webView.setWebChromeClient(new RXTWebChromeClient());
            webView.setWebViewClient(new RXTWebViewClient());
            // Loading happens at creation, which is why a view returned to the pool already holds
            // its page when get hands it out again.
            String url = initUrl(type);
            webView.loadUrl(url);

    }

    /**
     * Chooses the test host page when Constants.isDebug is set and the bundled asset page
     * otherwise; misredo shares the answer page in both modes, and an unknown type leaves url
     * empty.
     */
    private  String initUrl(String type){
        String url = "";
        if(Constants.isDebug){
            switch (type){
                case TYPE_ANSWER:
                    url = "http://test-host.example/trap/test/answer.html";
                    break;
                case TYPE_ANALYSIS:
                    url = "http://test-host.example/trap/test/analysis.html";
                    break;
                case TYPE_MISTAKE:
                    url = "http://test-host.example/trap/test/fail.html";
                    break;
                case  TYPE_MISREDO:
                    url = "http://test-host.example/trap/test/answer.html";
                    break;
            }
        }else {
        switch (type){
            case TYPE_ANSWER:
                url = "file:///android_asset/js/answer.html";
                break;
            case TYPE_ANALYSIS:
                url = "file:///android_asset/js/analysis.html";
                break;
            case TYPE_MISTAKE:
                url = "file:///android_asset/js/fail.html";
                break;
            case TYPE_MISREDO:
                url = "file:///android_asset/js/answer.html";
                break;
        }
        }
        return url;
    }

    private class RXTWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private class RXTWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            boolean isOverride;
            if(uri.getScheme().equals("jsbridge") && uri.getAuthority().equals("bridge.example")){
                isOverride = true;
                String type = uri.getQueryParameter("msgType");
                String data = uri.getQueryParameter("data");
                try {
                    // Once a view has been returned through set, its entry is gone, so bridge
                    // calls from it reach no one.
                    loadSuccess loadSuccess = WebViewPool.this.mSparseArray.get(view.hashCode());
                    if (loadSuccess != null) {
                        loadSuccess.onJsToNative(type,data);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{

                isOverride = super.shouldOverrideUrlLoading(view, url);
            }

            return isOverride;
        }

        /**
         * Reports each finished page load to the callback registered for the view at that moment;
         * with no entry, nothing is reported.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                loadSuccess loadSuccess = WebViewPool.this.mSparseArray.get(view.hashCode());
                if (loadSuccess != null) {
                    loadSuccess.onSuccess();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Holder class: POOL is built when Factory is first initialized, which happens on the first
     * getInstance call.
     */
    private static final class Factory {
        private static final WebViewPool POOL = new WebViewPool();
        private Factory() {
        }
    }
}
