package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanvonix.gphone.student.BuildConfig;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.base.LanvonixBaseActivity;
import com.lanvonix.gphone.student.customviews.PublicLoadLayout;
import com.lanvonix.gphone.student.exercise.request.GenQuesRequest;

import org.json.JSONException;

public abstract class BaseQuestionWebActivity extends LanvonixBaseActivity implements View.OnClickListener {
    protected PublicLoadLayout rootView;
    private WebView mWebView;

    private ProgressBar mProgressBar;
    protected View mShowView;

    protected String mFromType;
    protected boolean isDebug = BuildConfig.DEBUG;

    protected FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);//硬件加速
        rootView = new PublicLoadLayout(this);
        rootView.setContentView(R.layout.activity_webview);
        setContentView(rootView);
        mFragmentManager = getSupportFragmentManager();
        initIntent();
        // A subclass that calls finish in initIntent skips WebView setup and every later hook, so
        // those hooks can rely on initIntent having completed.
        if (isFinishing()) return;
        // The load starts here, but onPageFinished arrives later on the main thread, after
        // onCreate returns, so JsFinished sees the state set by all hooks.
        initWebView();
        initView();
        listener();
        initData();
    }

    private void initWebView() {
        mShowView = findViewById(R.id.pop);
        mProgressBar = findViewById(R.id.loading_progress);
        mWebView = findViewById(R.id.web);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // false lets the page load images from the network.
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // JavaScript is required both for the page itself and for SendDataToJs to call
        // onNativeCallback.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The mixed content setting exists only from API 21. An https page may load no http
        // resources, whose script could reach the bridge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setWebChromeClient(new RXTWebChromeClient());
        mWebView.setWebViewClient(new RXTWebViewClient());
        mWebView.loadUrl(initUrl());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the page's extra processing stops while the activity
        // is in the background.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is null when initIntent finished the activity, because initWebView never ran;
        // an activity finished during onCreate goes straight to onDestroy, so pause and resume
        // never see null.
        if (mWebView != null) mWebView.destroy();
    }

    protected void SendDataToJs(String content){
        // evaluateJavascript exists from API 19, the first level above JELLY_BEAN_MR2, and older
        // versions fall back to a javascript: URL; the returned value is ignored either way.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // content is inserted unquoted as the argument, so it must be a valid JavaScript
            // expression; for example {"msgType":"QuestionMore"} becomes
            // onNativeCallback({"msgType":"QuestionMore"}).
            mWebView.evaluateJavascript("javascript:onNativeCallback(" + content + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }else{
            mWebView.loadUrl("javascript:onNativeCallback(" + content + ")");
        }
    }

    protected abstract void initIntent();
    protected abstract void initView();
    protected abstract void listener();
    protected abstract void initData();
    protected abstract void JsFinished() throws JSONException;
    protected abstract void JsToNative(String msgType, String data);
    protected abstract String initUrl();

    private class RXTWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is shown on any progress report and hidden at 100, so each new load shows it
            // again.
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            mProgressBar.setProgress(newProgress);
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    private class RXTWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            Uri uri = Uri.parse(url);
            if(uri.getScheme().equals("jsbridge") && uri.getAuthority().equals("bridge.example")){
                String msgType = uri.getQueryParameter("msgType");
                String data = uri.getQueryParameter("data");
                // Returning true cancels the navigation, so the bridge URL is never loaded.
                result = true;
                JsToNative(msgType,data);
            }else {
                // The default WebViewClient returns false, which lets the WebView load the URL
                // itself.
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // This runs on every finished page load, so JsFinished can fire more than once per
                // activity.
                JsFinished();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns mFromType as a subclass sets it; it stays null until one does.
     */
    public String getFromType(){
        return mFromType;
    }

    //区分不同界面，如果想使用必须重写该方法
    public GenQuesRequest getGenQuesRequest() {
        return null;
    }

    //区分不同界面，如果想使用必须重写该方法
    public String getRmsPaperId() {
        return "";
    }

    //区分不同界面，如果想使用必须重写该方法
    public long getDuration() {
        return 0;
    }

    //区分不同界面，如果想使用必须重写该方法
    public int getTotalTime() {
        return 0;
    }

    /**
     * Values are compared as exact strings with the page's msgType, so renaming one breaks that
     * message in both directions.
     */
    public interface MSGTYPE{
        String GetIcon = "GetIcon";//请求客户端换取图标并返回

        String HideSoftKeyboard = "HideSoftKeyboard";//隐藏软键盘
        String ToggleSoftKeyboard = "ToggleSoftKeyboard";//切换软键盘

        //分类 开始
        String Classfy = "Classfy";//拖拽到分类
        String ClassfyDelete = "ClassfyDelete";//分类扔掉
        //分类 结束


        //图片 开始
        String Picture = "Picture";//图片
        String PictureDelete = "PictureDelete";//图片删除
        //图片 结束

        //连线 开始
        String Connect = "Connect";//inputID 连线入口
        String ConnectDelete = "ConnectDelete";//inputID 连线删除
        //连线 结束

        //答题卡 开始
        String ShowAnswerCard = "ShowAnswerCard";//显示答题卡
        String AnswerCardJump = "AnswerCardJump";//答题卡跳转
        //答题卡 结束

        //保存页面信息 开始
        String SaveTime = "SaveTime";//保存答题时间
        String SavaAnswer = "SavaAnswer";//保存答案
        //保存页面信息 结束

        //操作题 开始
        String Operation = "Operation";//操作题
        //操作题 结束

        String QuestionQid = "QuestionQid";//试题报错
        String QuestionQidH5 = "QuestionQidH5";//试题报错后刷新
        String QuestionMore = "QuestionMore";//更多(解析)
        //错题重做 开始
        String MistakeNote = "MistakeNote";//错题记录
        String MisRedoSubmit = "MisRedoSubmit";//错题重做交卷
        String MistakeDelete = "MistakeDelete";//错题删除
        //错题重做 结束
    }

    /**
     * These go in data.type: for example, init in the QuestionMore message, and view in Picture
     * and Operation messages.
     */
    public interface TYPE{
        String delete = "delete";
        String picture = "picture";
        String view = "view";
        String more = "more";
        String init = "init";
    }
}
