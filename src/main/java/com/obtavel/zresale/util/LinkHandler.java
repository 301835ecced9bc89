package com.obtavel.zresale.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.home.AuditActivity;
import com.obtavel.zresale.home.LendMacActivity;
import com.obtavel.zresale.home.OpenBillActivity;
import com.obtavel.zresale.main.MainActivity;

public class LinkHandler {

    private static int storeId, branchId;

    /**
     * 打开链接
     *
     * @param link 链接
     */
    public static void openLink(int branchId, int storeId, MainActivity main, String link) {
        LinkHandler.branchId = branchId;
        LinkHandler.storeId = storeId;
        handleLink(main, link);
    }

    /**
     * 打开链接
     *
     * @param context 上下文
     * @param link    链接
     */
    public static void handleLink(Context context, String link) {
        Logger.log("getLinkTool: ===link=" + link);
        // 无效链接
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (link.startsWith("link")) {
            link = "Link" + link.substring(4);
        }

        // 获取协议部分
        String[] linkParts = link.split("ool://");
        if (linkParts.length < 2) {
            return;
        }
        String[] params = linkParts[1].split("&");

        String[] typeParts = params[0].split("=");
        // The first pair must contain '=', or typeParts[1] throws.
        Logger.log("getLinkTool: ===link=]" + linkParts[1] + "[=name=]" + params[0] + "[=type=]" + typeParts[1]);

        Logger.log("getLinkTool: ===link=" + link);
        switch (typeParts[1]) {
            case "10":  //跳webview
                // Type 10 also needs a second pair. Its value is appended to the fixed host,
                // followed by the saved token and the stored store and branch ids as query
                // parameters.
                String[] pathParts = params[1].split("=");
                if (pathParts.length > 1) {
                    //拼接url
                    String webUrl = "https://hv2.erp.example" + pathParts[1] + "?token=" + UserPrefs.getToken(context) + "&storeid=" + storeId + "&branchid=" + branchId;
                    Intent intentWeb = new Intent(context, MyWebActivity.class);
                    intentWeb.putExtra("URL", webUrl);
                    context.startActivity(intentWeb);
                }
                break;
            //            本店开单
            case "1":
                Intent intent = new Intent(context, OpenBillActivity.class);
                intent.putExtra("BranchId", branchId);
                intent.putExtra("storeId", storeId);
                context.startActivity(intent);
                break;

            //            借用调机
            case "2":
                context.startActivity(new Intent(context, LendMacActivity.class));
                break;
            //            审核
            case "3":
                context.startActivity(new Intent(context, AuditActivity.class));
                break;

        }

    }
}
