/*
 * A dialog in myDialogTheme showing the loading_dialog layout. The layout is inflated in the
 * constructor, so setMessage works before or after the dialog is shown.
 */
package com.obtavel.zresale.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtavel.zresale.R;

public class LoadingDialog extends Dialog{

    private View contentView;
    private Context context;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.context=context;
        initView();
    }

    private void initView(){
        contentView= LayoutInflater.from(context).inflate(R.layout.loading_dialog,null);
        messageView=contentView.findViewById(R.id.loading_dialog_text);
        this.setContentView(contentView);
    }

    /**
     * Sets the text of the layout's loading_dialog_text view.
     */
    public void setMessage(String message){
        messageView.setText(message);
    }
}
