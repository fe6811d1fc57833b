/*
 * Pages through a product's comments into the shared comments list, and CommentListAdapter draws
 * that list row by row. loadComments asks for PAGE_SIZE comments from an offset: 0 on a refresh,
 * otherwise the number of comments already held. The scroll listener calls it whenever the last
 * row comes into view, and the loading and hasMore flags stop those calls from overlapping or
 * running past the end. A row tap goes through onCommentClick, which first sends a logged-out user
 * to LogonActivity and resumes with the same comment afterwards. A sent reply reloads the list
 * from the start, while a deletion only drops the comment locally.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.GoodsCommentApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.GoodsCommentResult;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.YMComment;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.DetailSendCommentDialog;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

/**
 * All comments of a product, a page at a time (get_goods_comment_list). A tap on a comment offers
 * a reply, and the deletion of one's own comment or of any comment on one's own product. Leaving
 * gives RESULT_OK with "productId", so the detail page reloads its comments.
 */
public class GoodsCommentActivity extends BaseActivity {

    /**
     * Size of one page of comments; a reply shorter than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request code for the log-in started from onCommentClick; onActivityResult matches it to
     * resume the tapped comment.
     */
    private static final int REQUEST_LOGON = 1;

    @From(R.id.goods_comment_titlebar)
    private YmTitleBar titleBar;
    @From(R.id.goods_comment_list)
    private ListView listView;

    private Product product;
    /**
     * Holds every loaded page in the order it arrived. The adapter reads this list directly, so
     * each change must be followed by notifyDataSetChanged.
     */
    private final ArrayList<YMComment> comments = new ArrayList<YMComment>();
    private CommentListAdapter adapter;
    /**
     * True while a page request is in flight; loadComments ignores further calls until a callback
     * clears it.
     */
    private boolean loading = false;
    /**
     * Set to false once a page comes back short, so scrolling to the bottom stops asking; a
     * refresh ignores it.
     */
    private boolean hasMore = true;
    /**
     * The open reply dialog, which sendComment's callback dismisses once the server answers.
     */
    private DetailSendCommentDialog commentDialog;
    /**
     * The comment tapped while logged out, kept across the log-in screen; it is null once the tap
     * has been handled.
     */
    private YMComment pendingComment;

    public static void startActivityForResult(Activity activity, Product product, int requestCode) {
        Intent intent = new Intent(activity, GoodsCommentActivity.class);
        // The product goes in as a Serializable extra, and onCreate reads it back under the same
        // key.
        intent.putExtra(EXTRA_PRODUCT_OBJ, product);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment);
        Injector.inject(this);
        // A missing extra leaves product null; loadComments and finish then skip everything that
        // needs it.
        product = (Product) getIntent().getSerializableExtra(EXTRA_PRODUCT_OBJ);

        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitle("留言");
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        adapter = new CommentListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions that index into comments are handled; any other position is
                // ignored.
                if (position >= 0 && position < comments.size()) {
                    onCommentClick(comments.get(position));
                }
            }
        });
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last row is visible, e.g. first 15 +
                // visible 5 >= total 20. The loading and hasMore checks in loadComments turn the
                // repeated calls into no-ops, and totalItemCount > 0 keeps an empty list from
                // asking.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadComments(false);
                }
            }
        });
        // Loads the first page, with the progress indicator shown.
        loadComments(true);
    }

    @Override
    public void finish() {
        // The result is set in finish itself, so both the back key and the title bar carry the
        // product id back.
        if (product != null) {
            Intent intent = new Intent();
            intent.putExtra("productId", product.getId());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful log-in with a stored tap replays that tap. A cancelled log-in leaves
        // pendingComment set until the next tap overwrites it.
        if (requestCode == REQUEST_LOGON && resultCode == RESULT_OK && pendingComment != null) {
            onCommentClick(pendingComment);
        }
    }

    /**
     * @param refresh true to load from the first comment again
     */
    private void loadComments(final boolean refresh) {
        // A refresh bypasses hasMore but not loading, so a refresh asked for during a page load is
        // dropped.
        if (product == null || loading || (!refresh && !hasMore)) {
            return;
        }
        loading = true;
        if (refresh) {
            showLoadingProgress();
        }
        // The offset is 0 on a refresh and otherwise the number of comments already held: with 40
        // loaded, the next request starts at 40.
        GoodsCommentApis.getGoodsCommentList(product.getId(), refresh ? 0 : comments.size(), PAGE_SIZE,
                new ResponseCallbackImpl<GoodsCommentResult>() {
                    @Override
                    public Object getContextOrFragment() {
                        return GoodsCommentActivity.this;
                    }

                    @Override
                    public void onSuccess(GoodsCommentResult result) {
                        // Both callbacks clear loading first, so a later scroll can ask again even
                        // after an error.
                        loading = false;
                        hideLoadingProgress();
                        if (result != null && result.isSucceeded()) {
                            if (refresh) {
                                // The list is cleared only once the new first page has arrived, so
                                // the old rows stay on screen during a refresh.
                                comments.clear();
                            }
                            if (result.comments != null) {
                                comments.addAll(result.comments);
                            }
                            // A full page of 20 means more may follow; 7 comments, or none, means
                            // the end has been reached.
                            hasMore = result.comments != null && result.comments.size() >= PAGE_SIZE;
                            adapter.notifyDataSetChanged();
                        } else if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                            showToast(result.serverMsg);
                        }
                    }

                    @Override
                    public void onFailed(Throwable t, int errorNo) {
                        loading = false;
                        hideLoadingProgress();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * True when the logged-in user is the product's seller; a product without seller data counts
     * as someone else's.
     */
    private boolean isOwnProduct() {
        return product != null && product.seller != null
                && LoginUserManager.getInstance().isCurrentUserId(product.seller.id);
    }

    private boolean isOwnComment(YMComment comment) {
        // A comment without user data counts as someone else's, so it offers a reply rather than
        // deletion.
        return comment.user != null && LoginUserManager.getInstance().isCurrentUserId(comment.user.id);
    }

    /**
     * Own comment: delete. Another's comment: reply, and on one's own product delete too.
     */
    private void onCommentClick(final YMComment comment) {
        // Stored before the log-in check, so onActivityResult can replay this tap after a
        // successful log-in.
        pendingComment = comment;
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivityForResult(this, REQUEST_LOGON);
            return;
        }
        // The user is logged in now, so nothing waits any longer.
        pendingComment = null;
        final boolean canReply = !isOwnComment(comment);
        final boolean canDelete = isOwnComment(comment) || isOwnProduct();
        // The menu is built from the two flags and always ends with cancel; its order decides the
        // position mapping in the listener below.
        ArrayList<String> items = new ArrayList<String>();
        if (canReply) {
            items.add(getString(R.string.comment_reply));
        }
        if (canDelete) {
            items.add("删除");
        }
        items.add(getString(R.string.cancel));
        DialogUtils.showListDialog(this, "", items.toArray(new String[items.size()]), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the menu order. With both actions, reply is 0, delete 1 and
                // cancel 2. On one's own comment, delete is 0 and cancel 1. On another's comment
                // on another's product, reply is 0 and cancel 1, which matches no branch and only
                // closes the dialog.
                if (canReply && position == 0) {
                    showCommentDialog(comment);
                } else if (canDelete && position == (canReply ? 1 : 0)) {
                    confirmDelete(comment);
                }
            }
        });
    }

    private void showCommentDialog(YMComment comment) {
        DetailSendCommentDialog.SendCommentParam param = new DetailSendCommentDialog.SendCommentParam();
        param.comment = comment;
        // Reads product directly; rows exist only after loadComments ran with a product.
        param.productId = product.getId();
        commentDialog = new DetailSendCommentDialog(this, R.style.Detail_Dialog, param,
                new DetailSendCommentDialog.CommendSendCallback() {
                    @Override
                    public void OnSendComment(TextView sendButton, String toUserId, String content, String commentId, String productId) {
                        // An empty text disables the send button and shows a warning instead of
                        // calling the server.
                        if (TextUtils.isEmpty(content)) {
                            sendButton.setEnabled(false);
                            showToast(R.string.comment_no_empty);
                        } else {
                            sendComment(sendButton, toUserId, content, commentId, productId);
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                }, -2);
    }

    private void sendComment(final TextView sendButton, String toUserId, String content, String commentId, String productId) {
        // Disabled for the duration of the request so a second tap cannot send twice; only a
        // network failure enables it again.
        sendButton.setEnabled(false);
        GoodsCommentApis.sendGoodsComment(toUserId, content, commentId, productId, new ResponseCallbackImpl<BaseResponse>() {
            @Override
            public Object getContextOrFragment() {
                return GoodsCommentActivity.this;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // 500107 is a success too, only without the toast (as on the detail page).
                if (response != null && (response.isSucceeded() || response.getErrorCode() == 500107)) {
                    // On both kinds of success the dialog closes and the list reloads from the
                    // first page to show the new reply.
                    commentDialog.dismiss();
                    if (response.isSucceeded()) {
                        showToast(R.string.send_comment_success);
                    }
                    loadComments(true);
                } else {
                    commentDialog.dismiss();
                    // With no response the fixed retry text is shown; otherwise the server's own
                    // message is shown.
                    showToast(response != null ? response.serverMsg : getString(R.string.send_comment_fail_retry));
                }
            }

            @Override
            public void onFailed(Throwable t, int errorNo) {
                sendButton.setEnabled(true);
            }
        });
    }

    private void confirmDelete(final YMComment comment) {
        DialogUtils.showDialog(this, R.string.comment_deleted_title, R.string.confirm_comment_deleted,
                R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms with OK; the cancel button has no
                        // listener.
                        GoodsCommentApis.deleteComment(comment.id, new ResponseCallbackImpl<BaseResponse>() {
                            @Override
                            public Object getContextOrFragment() {
                                return GoodsCommentActivity.this;
                            }

                            @Override
                            public void onSuccess(BaseResponse response) {
                                if (response != null && response.isSucceeded()) {
                                    // The comment is removed from the local list instead of
                                    // reloading, so comments.size(), and with it the next page's
                                    // offset, drops by one.
                                    comments.remove(comment);
                                    adapter.notifyDataSetChanged();
                                    showToast(R.string.del_comment_success);
                                } else {
                                    showToast(R.string.del_comment_fail);
                                }
                            }

                            @Override
                            public void onFailed(Throwable t, int errorNo) {
                                showToast(R.string.del_comment_fail);
                            }
                        });
                    }
                });
    }

    /**
     * Draws the comments list; item ids are simply the positions.
     */
    private class CommentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a layout is inflated only when there is no recycled view to fill.
            if (convertView == null) {
                convertView = View.inflate(GoodsCommentActivity.this, R.layout.goods_comment_adapter_item, null);
            }
            final YMComment comment = comments.get(position);
            WebImageView avatar = (WebImageView) convertView.findViewById(R.id.comment_image);
            TextView nameText = (TextView) convertView.findViewById(R.id.comment_username);
            TextView dateText = (TextView) convertView.findViewById(R.id.comment_date);
            TextView infoText = (TextView) convertView.findViewById(R.id.comment_info);
            if (comment.user != null) {
                avatar.setImageUrl(comment.user.avatar != null ? comment.user.avatar.getImageUrl() : null,
                        R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                nameText.setText(comment.user.nickname);
            }
            // A new listener is set on every bind, so a tap opens the profile of the comment now
            // shown in this row.
            avatar.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (comment.user != null) {
                        UserProfileActivity.startActivity(GoodsCommentActivity.this, comment.user.id);
                    }
                }
            });
            dateText.setText(DateTimeUtils.periodBetween(comment.commentTime));
            StringBuilder sb = new StringBuilder();
            // A reply shows as 回复了<nickname>:<content>; any other comment shows only its content.
            if (comment.replyComment != null && comment.replyComment.user != null) {
                sb.append("回复了").append(comment.replyComment.user.nickname).append(":");
            }
            sb.append(comment.content);
            infoText.setText(sb);
            return convertView;
        }
    }
}
