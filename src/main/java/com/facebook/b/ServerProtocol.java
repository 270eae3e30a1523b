/*
 * Builds three server addresses from the domain that Settings.getFacebookDomain returns, and reads
 * that domain again on every call, so a changed domain shows up in the next address. It also holds
 * two fixed collections of error names, built once through Utility.unmodifiableCollection when the
 * class loads.
 */
package com.facebook.b;

import com.facebook.Settings;
import com.facebook.internal.Utility;

import java.util.Collection;

public final class ServerProtocol {
    public static final Collection<String> errorsProxyAuthDisabled;
    public static final Collection<String> errorsUserCanceled;

    static {
        errorsProxyAuthDisabled = Utility.unmodifiableCollection(new String[]{"service_disabled", "AndroidAuthKillSwitchException"});
        errorsUserCanceled = Utility.unmodifiableCollection(new String[]{"access_denied", "OAuthAccessDeniedException"});
    }

    public static final String getDialogAuthority() {
        return String.format("m.%s", Settings.getFacebookDomain());
    }

    public static final String getGraphUrlBase() {
        return String.format("https://graph.%s", Settings.getFacebookDomain());
    }

    public static final String getRestUrlBase() {
        return String.format("https://api.%s/method", Settings.getFacebookDomain());
    }
}
