/*
 * Exposes two methods to a WebView's JavaScript: one opens the merchant detail screen for a shop
 * id, and the other shows a fixed dialog.
 */
package com.ixretor.phoneapp.js;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ixretor.phoneapp.view.MerchantDetailActivity;

public class ShopJsBridge {

    private Context                 context                 ;

    public ShopJsBridge(Context context){

        this.context = context;

    }

    /***注册的JS，需要继承在如下注解下**/
    @JavascriptInterface
    public void shangpu(String shopid) {
        // The shop id string from the page is passed unchanged under the key id.
        Intent intent = new Intent(context, MerchantDetailActivity.class).putExtra("id", shopid);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void showDialog(){
        new AlertDialog.Builder(this.context)
                .setTitle("标题")
                .setMessage("我是Java不带参")
                .create()
                .show();
    }

}
