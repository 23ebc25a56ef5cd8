package net.peldatix.iacque.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.peldatix.iacque.R;
import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.MenuItem2;

class LinkWebViewClient extends WebViewClient {

    final ScreenNavigator presenter;
    private final MenuItem2 document;

    LinkWebViewClient(ScreenNavigator presenter, MenuItem2 document) {
        this.presenter = presenter;
        this.document = document;
    }
//重写此方法，当所有url加载时都调用此方法
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;
        //通过返回ture或false，判断是否重新加载URL
        //app:// 链接在应用内打开对应的页面
        if (url.indexOf("app://") == 0) {
            try {
                if (url.split("app://")[1].equalsIgnoreCase("home_body_cell_3_1")) {
                    //直接找到门户书内部的第二个元素的，子节点的第3个
                    MenuItem2 item = this.presenter.appState.getCells().get(1).getChildren().get(3);
                    // Records this document as the parent of the opened item; the generic lookup
                    // branch below does not do this.
                    item.setParent(this.document);
                    this.presenter.showItem(item, NavigationDirection.FORWARD);
                } else {
                    if (url.split("app://")[1].equalsIgnoreCase("home_body_cell_1")) {
                        MenuItem2 item = this.presenter.appState.getCells().get(0);
                        item.setParent(this.document);
                        this.presenter.showItem(item, NavigationDirection.FORWARD);
                    } else {
                        // Any other key is searched for among the cells by Utils.findItemByKey.
                        MenuItem2 item = Utils.findItemByKey(this.presenter.appState.getCells(), url.split("app://")[1]);
                        this.presenter.showItem(item, NavigationDirection.FORWARD);
                    }
                }
            } catch (Exception e) {
            }
            handled = true;
        } else if (url.indexOf("http") == 0) {
            handled = true;
            // With no network only a toast appears, but the URL is still consumed.
            if (!Utils.isNetworkAvailable(this.presenter.activity))
                Toast.makeText(this.presenter.activity, R.string.message_stop_no_connected, Toast.LENGTH_LONG).show();
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.presenter.activity.startActivity(intent);
            }
        } else if (url.indexOf("mailto") == 0) {
            handled = true;
            if (!Utils.isNetworkAvailable(this.presenter.activity))
                Toast.makeText(this.presenter.activity, R.string.message_stop_no_connected, Toast.LENGTH_LONG).show();
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.presenter.activity.startActivity(intent);
            }
        } else if (url.indexOf("tel") == 0) {
            handled = true;
            // ACTION_DIAL only fills in the dialer, and no network check is made for tel links.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            this.presenter.activity.startActivity(intent);
        }
return handled;
    }
}
