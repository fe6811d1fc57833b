package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.TransactionRemindsResult;
import com.bravero.ymctoc.net.model.TransactionRemind;

import java.util.List;

/** A page of trade reminders (tab 0). */
class TradeRemindLoadCallback extends MessagePageCallback<TransactionRemindsResult, TransactionRemind> {

    TradeRemindLoadCallback(MessagesFragment fragment, int index) {
        super(fragment, index, fragment.tradeReminds, 0);
    }

    @Override
    List<TransactionRemind> items(TransactionRemindsResult result) {
        return result.getTransactionReminds();
    }
}
