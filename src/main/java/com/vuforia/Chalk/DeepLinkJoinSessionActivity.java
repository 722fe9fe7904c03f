/*
 * Sorts the incoming link by its host and hands it to MainActivity, then finishes at once. A
 * joinsession host gives Qcc and softconfigure gives SoftConfigure; any other host, or no link at
 * all, leaves the type Undefined.
 */
package com.vuforia.Chalk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened by vuforiachalk://joinsession/&lt;qcc&gt; and vuforiachalk://softconfigure/&lt;env&gt;
 * links. It hands the link, with its source and inviteeUUID, to the launcher activity.
 */
public class DeepLinkJoinSessionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        ArCoreReactActivity.DeepLinkType deepLinkType = ArCoreReactActivity.DeepLinkType.Undefined;
        if (link != null && "joinsession".equals(link.getHost())) {
            deepLinkType = ArCoreReactActivity.DeepLinkType.Qcc;
        } else if (link != null && "softconfigure".equals(link.getHost())) {
            deepLinkType = ArCoreReactActivity.DeepLinkType.SoftConfigure;
        }

        Intent intent = new Intent(this, MainActivity.class);
        // The original extras are copied first, so deepLinkType and link, put after them, win over
        // any extras with the same names.
        intent.putExtras(getIntent());
        intent.putExtra("deepLinkType", deepLinkType);
        intent.putExtra("link", link);
        startActivity(intent);
        finish();
    }
}
