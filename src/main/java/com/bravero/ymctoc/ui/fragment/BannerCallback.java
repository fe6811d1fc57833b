/*
 * Opens the banner fetched for a tapped system notification by passing it to
 * MessagesFragment.openBanner. This happens only if the reply succeeded, carried a banner and the
 * fragment still has an activity. onFinish always hides the loading spinner.
 */
package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.BannerDetailResult;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The banner a system notification points at has loaded: it is opened.
 */
class BannerCallback extends ResponseCallbackImpl<BannerDetailResult> {

    private final MessagesFragment fragment;

    BannerCallback(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object getContextOrFragment() {
        return fragment;
    }

    @Override
    public void onSuccess(BannerDetailResult result) {
        if (result != null && result.isSucceeded() && result.getBanner() != null
                && fragment.getActivity() != null) {
            MessagesFragment.openBanner(fragment, result.getBanner());
        }
    }

    @Override
    public void onFinish() {
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).hideLoadingProgress();
        }
    }
}
