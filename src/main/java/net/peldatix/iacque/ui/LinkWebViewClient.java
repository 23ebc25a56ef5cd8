package net.peldatix.iacque.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.peldatix.iacque.Utils;
import net.peldatix.iacque.R;
import net.peldatix.iacque.model.MenuItem2;

/**
 * Handles links tapped in the page; returning true stops the WebView loading them itself, while
 * unmatched schemes return false and load normally.
 */
class LinkWebViewClient extends WebViewClient {

    final ScreenNavigator presenter;
    private final MenuItem2 document;

    LinkWebViewClient(ScreenNavigator paramScreenNavigator, MenuItem2 paramDocument) {
        this.presenter = paramScreenNavigator;
        this.document = paramDocument;
    }
//重写此方法，当所有url加载时都调用此方法
    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
        boolean bool = false;
        //通过返回ture或false，判断是否重新加载URL
        //app:// 链接在应用内打开对应的页面
        if (paramString.indexOf("app://") == 0) {
            try {
                if (paramString.split("app://")[1].equalsIgnoreCase("home_body_cell_3_1")) {
                    //直接找到门户书内部的第二个元素的，子节点的第3个
                    MenuItem2 paramMenuItem = (MenuItem2) ((MenuItem2) this.presenter.appState.getCells().get(1)).getChildren().get(3);
                    // Links the opened item back to this document.
                    paramMenuItem.setParent(this.document);
                    this.presenter.showItem(paramMenuItem, NavigationDirection.FORWARD);
                } else {
                    if (paramString.split("app://")[1].equalsIgnoreCase("home_body_cell_1")) {
                        MenuItem2 paramMenuItem = (MenuItem2) this.presenter.appState.getCells().get(0);
                        paramMenuItem.setParent(this.document);
                        this.presenter.showItem(paramMenuItem, NavigationDirection.FORWARD);
                    } else {
                        // Any other key is looked up among the cells, without resetting its
                        // parent.
                        MenuItem2 paramMenuItem = Utils.findItemByKey(this.presenter.appState.getCells(), paramString.split("app://")[1]);
                        this.presenter.showItem(paramMenuItem, NavigationDirection.FORWARD);
                    }
                }
            } catch (Exception localException) {
            }
            // The link counts as handled even if the lookup threw.
            bool = true;
        } else if (paramString.indexOf("http") == 0) {
            bool = true;
            if (!Utils.isNetworkAvailable(this.presenter.activity))
                Toast.makeText(this.presenter.activity, R.string.message_stop_no_connected, 1).show();
            else {
                Intent paramMenuItem = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
                this.presenter.activity.startActivity(paramMenuItem);
            }
        } else if (paramString.indexOf("mailto") == 0) {
            bool = true;
            if (!Utils.isNetworkAvailable(this.presenter.activity))
                Toast.makeText(this.presenter.activity, R.string.message_stop_no_connected, 1).show();
            else {
                Intent paramMenuItem = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
                this.presenter.activity.startActivity(paramMenuItem);
            }
        } else if (paramString.indexOf("tel") == 0) {
            bool = true;
            // Only opens the dialer with the number filled in, and needs no network check.
            Intent paramMenuItem = new Intent("android.intent.action.DIAL", Uri.parse(paramString));
            this.presenter.activity.startActivity(paramMenuItem);
        }
return bool; }
}
