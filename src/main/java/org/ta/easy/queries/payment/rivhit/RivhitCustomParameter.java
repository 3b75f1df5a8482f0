package org.ta.easy.queries.payment.rivhit;

import java.io.Serializable;

/** The provider's card page that ViewPayCard opens. */
public class RivhitCustomParameter implements Serializable {
    /**
     * The class is Serializable so it can travel as an Intent extra, as in WfpSdkWrapper.
     */
    private final String url;

    public RivhitCustomParameter(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
