/*
 * Interprets a URI as an action and runs it according to its scheme. exec dispatches shell, must
 * and http(s) URIs; the host serves as the command or module name, and the fragment serves as the
 * command name, which is passed on together with the full URI text. Barcode-reader commands go to
 * McBcrMessage, Wi-Fi settings go to McWifi, and web links go to McMustIntent.openUrl, each using
 * the Context kept from the constructor.
 */
package com.quanotra.cell.shell;

import android.content.Context;
import android.os.Bundle;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.network.McWifi;
import com.quanotra.cell.network.McUri;

import java.util.Set;

public class McAction extends McUri {
    public enum COMMAND {
        launch,
        bcr,
        unknown;

        public static COMMAND get(String s) {
            // Matching ignores case because the text is lowercased first; a name with no matching
            // constant throws IllegalArgumentException, which doShell turns into unknown.
            return COMMAND.valueOf(s.toLowerCase());
        }
    }

    private Context mContext;

    public McAction(Context context, String uri) {
        super(uri);
        mContext = context;
    }

    public boolean isAction() {
        // True when the scheme is null or empty.
        return Strings.isNullOrEmpty(getScheme()) ? true : false;
    }

    public String getModule() {
        return toUri().getHost();
    }

    public String getName() {
        return toUri().getFragment();
    }

    public void exec() {
        switch (getScheme()) {
            case "shell":
                doShell();
                break;
            case "must":
                doMust();
                break;
            case "cell":
                doCell();
                break;
            case "http":
            case "https":
                openWebsite();
                break;
        }
    }

    /**
     * Copies each query parameter into a Bundle as a string, then adds the whole URI under the key
     * uri; a repeated name keeps the first value, which is what getQueryParameter returns.
     */
    private Bundle getParams() {
        Bundle bundle = new Bundle();
        Set<String> names = toUri().getQueryParameterNames();
        for (String name : names) {
            bundle.putString(name, toUri().getQueryParameter(name));
        }
        bundle.putString("uri", toUri().toString());
        return bundle;
    }

    private void doShell() {
        COMMAND command;
        try {
            command = COMMAND.get(toUri().getHost());
        } catch (IllegalArgumentException e) {
            command = COMMAND.unknown;
        }
        // Only bcr acts; launch and unknown have no effect.
        switch (command) {
            case bcr:
                McBcrMessage.sendCommand(mContext, this.getName(), this.toString());
                break;
        }
    }

    private void openWebsite() {
        McMustIntent.openUrl(mContext, toUri());
    }

    private void doMust() {
        String module = this.getModule();
        // Both checks run independently, so a module that is neither wifi nor bcr does nothing.
        if (module.equals("wifi"))
            new McWifi(mContext).set(this.getJsonParams());

        if (module.equals("bcr"))
            McBcrMessage.sendCommand(mContext, this.getName(), this.toString());
    }

    private void doCell() {

    }
}
