package org.ta.easy.queries.api.utils;

import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;

/**
 * What a query is about: the service, the client and the order (the current one unless given).
 */
public class Options {
    private final TaxiService mService;
    private final Customer mClient;
    private final Order mOrder;

    /**
     * The current order is read once, at construction, and is not looked up again later.
     */
    public Options(TaxiService service, Customer client) {
        this(service, client, Order.getInstance());
    }

    public Options(TaxiService service, Customer client, Order order) {
        mService = service;
        mClient = client;
        mOrder = order;
    }

    public TaxiService getService() {
        return mService;
    }

    public Customer getClient() {
        return mClient;
    }

    public Order getOrder() {
        return mOrder;
    }
}
