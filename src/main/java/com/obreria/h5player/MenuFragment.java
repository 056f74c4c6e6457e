package com.obreria.h5player;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;

import com.obreria.h5player.script.ScriptRegistry;
import com.obreria.h5player.xwalk.CusWebView;

@SuppressLint("ValidFragment")
public class MenuFragment extends DialogFragment {
    private CusWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requesting the no-title feature has to happen before content is set, which is why it
        // comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(LayoutResources.menulayout, null);
        webView = view.findViewById(IdResources.menu_web);
        // Scripts are attached before the first loadUrl so the page can use them from its first
        // load.
        ScriptRegistry.attachAll(webView);
        // LOAD_NO_CACHE makes each opening fetch the viewport fresh from the local server.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        Log.i(MenuFragment.class.getName(), "MenuFragment");

        webView.loadUrl("http://127.0.0.1:" + App.getInstance().getState() + "/viewport");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart because the dialog window exists by then, and this makes it fill the
        // screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells App that no menu dialog is showing, so App.getDialog() returns null afterwards.
        App.getInstance().setDialog(null);
    }
}
