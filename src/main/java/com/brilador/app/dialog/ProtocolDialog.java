/*
 * Displays a title and scrollable text in a dialog sized to 90% of the screen width and 75% of its
 * height. The constructor inflates the layout and sets the window size once. showTitle and
 * showContent only replace text, and the three views are public for callers that need them
 * directly.
 */
package com.brilador.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilador.app.R;

public class ProtocolDialog extends Dialog {
    Context context;

    public ScrollView scrollView;
    public TextView titleView;
    public TextView contentView;

    public ProtocolDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.register_protocel_dialog, null);
        setContentView(view);

        scrollView = (ScrollView) view.findViewById(R.id.sv_update_layout);
        titleView = (TextView) view.findViewById(R.id.tv_protecl_title);
        contentView = (TextView) view.findViewById(R.id.tv_context);

        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        // Dividing first drops remainders, e.g. a 1080 by 1920 display gives 108*9 = 972 wide and
        // 480*3 = 1440 high.
        getWindow().setLayout(width / 10 * 9, height / 4 * 3);

    }

    public void showTitle(String title){
        titleView.setText(title);
    }

   public void showContent(String content){
        contentView.setText(content);
   }

}
