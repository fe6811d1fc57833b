/*
 * Runs the screen for publishing either a plain topic (text, up to eight pictures and a tag) or a
 * product topic (text, one product and a tag), or for editing a topic that is loaded by its id.
 * onCreate reads the launch extras, sets publicType and the preset tag, topic and product, and
 * then either fills the form directly or first waits on a product or topic-detail request.
 * Pictures live in the ordered pics list, and every change to it goes through mergePics and
 * refreshPics, which redraw the thumbnails and start pending uploads. Publishing a plain topic
 * goes perPublicPost → checkPicsBeforePublic → verifyInput → publishTopic, sending only the tokens
 * of uploaded pictures. Publishing a product topic goes through publicProduct, which checks no
 * pictures.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.ProductApis;
import com.bravero.ymctoc.liequnet.api.TagApis;
import com.bravero.ymctoc.liequnet.api.TopicApic;
import com.bravero.ymctoc.liequnet.api.UploadApis;
import com.bravero.ymctoc.net.http.request.PublicTopicRequest;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymctoc.net.model.ProductPicTokens;
import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.thread.WorkingThreadPool;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.ui.widget.PublicProductPicViewGroup;
import com.bravero.ymctoc.ui.widget.PublicProductShowPicItemLayout;
import com.bravero.ymctoc.ui.widget.SingleSelectionItemView;
import com.bravero.ymctoc.ui.widget.TagsViewGroup;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.PriceUtils;
import com.bravero.ymctoc.utility.RegUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmTitleBar;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every picture tile it creates and as the check listener for tag
 * views built in initTagsView.
 */
public class PublicTopicActivity extends BaseActivity implements
		 PublicProductShowPicItemLayout.PublicProductPicShowListener, SingleSelectionItemView.OnCheckChangedListener {

	/**
	 * Picker result code; onActivityResult handles it exactly like request code 1.
	 */
	protected static final int REQUEST_CODE_TO_CAMERA = 3;
	@From(R.id.tv_title_topic)
	TextView hintView;
	@From(R.id.et_topic_content)
	EditText contentEdit;
	@From(R.id.public_topic_type)
	TextView typeLabel;
	@From(R.id.public_topic_ll_top_tag)
	private LinearLayout tagContainer;
	@From(R.id.tag_pf_talk)
	private LinearLayout topicLayout;
	@From(R.id.tag_pf_product)
	private LinearLayout productLayout;
	@From(R.id.topic_title_bar)
	YmTitleBar titleBar;
	@From(R.id.product_publish_et)
	EditText productContentEdit;
	@From(R.id.public_topic_ll_top_pic)
	private LinearLayout picContainer;
	@From(R.id.product_publish_ll_top_tag)
	private LinearLayout productTagContainer;
	@From(R.id.product_publish_image)
	private WebImageView productImage;
	@From(R.id.produce_title_tv)
	private TextView productTitleView;
	@From(R.id.product_price_tv)
	private TextView productPriceView;
	@From(R.id.product_select_tv)
	private TextView productSelectView;
	
	/**
	 * 1 means plain topic and 2 means product topic; it stays 0 when the screen is opened by topic
	 * id, and initData and showTag treat any value other than 1 or 2 as product and topic
	 * respectively.
	 */
	int publicType = 0;
	BaseProduct product;
	Topic topic;
	Tag tag;
	boolean hasPresetTag;
	private int screenWidth;
	private String topicId;
	private boolean fromProduct;
	private boolean contentFromProduct;
	
	/**
	 * Index 0 is the main picture. uploadState as used here: -1 waiting, 0 uploading, 1 uploaded,
	 * 2 failed. mergePics replaces the whole list.
	 */
	ArrayList<PublicProductPicItem> pics = new ArrayList<PublicProductPicItem>();
	/**
	 * Rebuilt by refreshPics: one tile per picture in pics order, then a trailing add tile when
	 * there are fewer than 8 pictures.
	 */
	List<PublicProductShowPicItemLayout> picLayouts = new ArrayList<PublicProductShowPicItemLayout>();
	int maxPicCount = 8;
	List<Tag> tags = new ArrayList<Tag>();
	private PublicProductPicViewGroup picViewGroup;
	/**
	 * Shared by showTag and initTagsView; both append and neither clears it, so each new
	 * TagsViewGroup holds every view added so far.
	 */
	private List<SingleSelectionItemView> tagViews = new ArrayList<SingleSelectionItemView>();
	
	Handler handler = new PublicTopicHandler(this);

	/**
	 * Adds a preselected view for the given tag and replaces the tag container's contents with a
	 * group built from all of tagViews, using the product container when publicType is 2.
	 */
	private void showTag(Tag tag) {
        this.tag = tag;
        // 设置Tag
        int tagWidth = DeviceInfoUtils.dip2px(this, 105);
        int tagHeight = DeviceInfoUtils.dip2px(this, 37);
        // 105 / 7.5 gives 14 dp of left padding.
        int paddingLeft = DeviceInfoUtils.dip2px(this, 105 / 7.5f);
        SingleSelectionItemView singleTagView = new SingleSelectionItemView(this, tag, tagWidth, tagHeight, true, false, paddingLeft);
        tagViews.add(singleTagView);
        TagsViewGroup tagsView = new TagsViewGroup(this, tagViews);
        if (publicType == 2) {
            productTagContainer.removeAllViews();
            productTagContainer.addView(tagsView);
        } else {
            tagContainer.removeAllViews();
            tagContainer.addView(tagsView);
        }
    }

	/**
	 * Uploads the compressed file when compressPath is set, otherwise the original path, with a
	 * callback that is given the chosen path.
	 */
	private void uploadPic(PublicProductPicItem item) {// 以文件的形式上传
		File file;
		String filePath;
		if (!TextUtils.isEmpty(item.compressPath)) {
			filePath = item.compressPath;
			file = new File(item.compressPath);
		} else {// 未压缩
			filePath = item.path;
			file = new File(item.path);
		}
		FileInputStream inputStream = null;
		try {
			// The stream is opened only to check that the file can be read; if the open fails,
			// publicPic is skipped, no callback starts and the item's state is not touched here.
			// The stream is closed in finally and only the File goes to publicPic.
			inputStream = new FileInputStream(file);
			UploadApis.publicPic(file, new PicUploadCallback(this, filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null items are ignored. Gallery items (fromWhere 2) with no compressed copy are handed with
	 * their index to a task on the shared worker pool; every other item is uploaded straight away
	 * on the calling thread.
	 */
	final void uploadPicItem(PublicProductPicItem item, int index) {// 上传图片位于index位置
		if (item != null) {
            // 判断是否压缩，未压缩，先压缩，后上传
            if (item.fromWhere == 2
                    && TextUtils.isEmpty(item.compressPath)) {
                WorkingThreadPool.getInstance().submit(new PicUploadTask(this, item, index));
            } else {
                uploadPic(item);
            }
		}
	}

	/**
	 * Precondition: newPics is not null. Each new item that shares a non-empty path or url with an
	 * old item inherits that item's uploading or uploaded state, and its token and url when it is
	 * fully uploaded. Because of this, a reselected picture is not uploaded again.
	 */
	private void mergePics(ArrayList<PublicProductPicItem> newPics) {
		PublicProductPicItem oldItem;
		PublicProductPicItem newItem;
		for (int i = 0; i < newPics.size(); i++) {
			newItem = newPics.get(i);
			for (int j = 0; j < pics.size(); j++) {
				oldItem = pics.get(j);
				if ((!TextUtils.isEmpty(newItem.path) && !TextUtils.isEmpty(oldItem.path) && TextUtils.equals(newItem.path, oldItem.path))
                        || (!TextUtils.isEmpty(newItem.url) && !TextUtils.isEmpty(oldItem.url) && TextUtils.equals(newItem.url,
                        oldItem.url))) {
					// path或url相同，保留正在上传或已上传的状态
                    if (oldItem.uploadState == 0
                            || oldItem.uploadState == 1) {
                        newItem.uploadState = oldItem.uploadState;
                    }
                    // Only copies when the old item is uploaded, has a url and has a token.
                    if (oldItem.uploadState == 1 && !TextUtils.isEmpty(oldItem.url) && !TextUtils.isEmpty(oldItem.token)) {
                        newItem.token = oldItem.token;
                        newItem.url = oldItem.url;
                    }
					// Removing the matched old item stops a later duplicate in newPics from
					// matching it too; with old [p] and new [p, p], only the first new p inherits
					// state.
					pics.remove(j);
					break;
				}
			}
		}
		// Unmatched old items are dropped, and the caller's list itself becomes the live list.
		pics = newPics;
	}

    final void loadTags() {
        TagApis.getTags(new TagsLoadCallback(this));
    }

	/**
	 * Clears and rebuilds every tile from pics. Waiting items are uploaded only when isNeedUpload
	 * is true, but failed items are uploaded again on every call.
	 */
	final void refreshPics(boolean isNeedUpload) {
		int margin = DeviceInfoUtils.dip2px(getApplicationContext(), 10);
		// Four square tiles per row after four 10 dp gaps and 15 dp: at 1080 px width and density
		// 3, (1080 − 120 − 45) / 4 = 228 px.
		int width = (screenWidth - DeviceInfoUtils.dip2px(getApplicationContext(), 10) * 4 - DeviceInfoUtils.dip2px(getApplicationContext(), 15)) / 4;
		int height = width;

		picContainer.removeAllViews();
		picContainer.setVisibility(View.GONE);
		picLayouts.clear();
		picContainer.setVisibility(View.VISIBLE);
		for (int i = 0; i < pics.size(); i++) {
			PublicProductPicItem item = pics.get(i);
			PublicProductShowPicItemLayout layout = new PublicProductShowPicItemLayout(this, width, height, this);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			lp.setMargins(0, 0, margin, 0);
			layout.setLayoutParams(lp);
			layout.setIndex(i);

            // Image source: raw bytes when there is neither path nor url; for gallery items, the
            // compressed file if one is needed, otherwise the path; for others, the local path
            // before the remote url.
            if (TextUtils.isEmpty(item.path) && TextUtils.isEmpty(item.url)) {// 从内存里面读取图片
                if (item.data != null) {
                    layout.setBitmapByByte(item.data, width, height);
                }
            } else {
                if (item.fromWhere == 2) {
                    // Until compression writes compressPath, the tile gets no image.
                    if (item.isNeedComp) {// 需要压缩
                        if (!TextUtils.isEmpty(item.compressPath)) {// 已压缩
                            layout.setImagePath(item.compressPath);
                        }
                    } else {
                        layout.setImagePath(item.path);
                    }
                } else {
                    if (!TextUtils.isEmpty(item.path)) {// 本地缓存路径
                        layout.setImagePath(item.path);
                    } else {//如果没有本地缓存路径，取上传路径
                        layout.setImagePath(item.url);
                    }
                }
            }
			if (i == 0) {
				layout.setMainPic();
			}
			picLayouts.add(layout);
			// The item moves to state 0 even when isNeedUpload is false, so checkPicsBeforePublic
			// will then see it as still uploading.
			if (item.uploadState == -1) {//待上传
				layout.setUploading();
				item.uploadState = 0;
				layout.setUploadState(item.uploadState);
                if (isNeedUpload) {
                    uploadPicItem(item, i);
                }
            } else if (item.uploadState == 0) {//上传中
                layout.setUploadState(item.uploadState);
                layout.setUploading();
            } else if (item.uploadState == 2) {//重新上传
                layout.setUploading();
                layout.setUploadState(0);
                uploadPicItem(item, i);
            } else {
                layout.setUploadState(item.uploadState);
			}
		}
		// 添加图片
		if (pics.size() < 8) {
			PublicProductShowPicItemLayout addLayout = new PublicProductShowPicItemLayout(this, width, height, this);
			addLayout.setAsAddPic(2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			lp.setMargins(0, 0, margin, 0);
			addLayout.setLayoutParams(lp);
			picLayouts.add(addLayout);
		}

		// A new group is built on each refresh and added to the container that was emptied above.
		picViewGroup = new PublicProductPicViewGroup(this, picLayouts);
		ViewGroup.LayoutParams viewParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		picViewGroup.setLayoutParams(viewParam);
		picContainer.addView(picViewGroup);
		picContainer.invalidate();
	}

    /**
     * 在提交到网络之前，最后检查图片集合
     */
	private void checkPicsBeforePublic() {

        // With no pictures, validation goes straight to verifyInput.
        if (pics != null && pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                PublicProductPicItem item = pics.get(i);
                // 正在上传
                if (TextUtils.isEmpty(item.token) && item.uploadState == 0) {
                    YmToastUtils.showToast(this, "还有图片正在上传，请等一会再发布吧!");
                    return;
                }
            }
            // An item counts as failed if it has no token at all, or if it has a token and state
            // 2; failed positions are collected for the retry listeners.
            int faileCount = 0;
            int doingPicCount = 0;
            ArrayList<Integer> faildIndexs = new ArrayList<Integer>();
            for (int i = 0; i < pics.size(); i++) {
                PublicProductPicItem item = pics.get(i);
                if (!TextUtils.isEmpty(item.token)) {
                    if (item.uploadState == 2) {
                        faileCount++;
                        faildIndexs.add(i);
                    }
                    // Despite its name, doingPicCount counts uploaded pictures (token set and
                    // state 1).
                    if (item.uploadState == 1) {
                        doingPicCount++;
                    }
                } else {
                    faildIndexs.add(i);
                    faileCount++;
                }
            }

            // Mixed result, e.g. [uploaded, no token, uploaded]: 1 failed and 2 done, so the user
            // may retry the failed ones or publish with the rest.
            if (faileCount > 0 && doingPicCount > 0) {
                String message = "有" + faileCount + "张图片上传失败";
                DialogUtils.showDialog(this, "商品发布", message, "重新上传", new ReuploadPicsListener(this, faildIndexs),
                        "继续发布", new ContinuePublishListener(this));
                return;
            }
            // When every picture failed, only retry is offered. Otherwise publishing proceeds,
            // including when some failed but none counted as uploaded, e.g. an item with a token
            // still in state 0.
            if (faileCount == pics.size()) {
                String message = "图片上传失败";
                DialogUtils.showDialog(this, "商品发布", message, "重新上传", new RetryUploadListener(this, faildIndexs));
            } else {
                verifyInput();
            }
        } else {
            verifyInput();
        }
	}

	/**
	 * Sends the plain topic. Only pictures with a token are included, in pics order, so the main
	 * picture's token comes first.
	 */
	private void publishTopic() {
        showLoadingProgress("话题正在发布 请等待..");
        // Disabling the publish button keeps a second tap from sending another request;
        // re-enabling it is not done here.
        titleBar.getRightButton().setEnabled(false);

        ProductPicTokens picTokens = new ProductPicTokens();
        if (pics != null && pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                // The token list is created on the first picture, so with no pictures the field is
                // left as ProductPicTokens was constructed.
                if (picTokens.tokens == null) {
                    picTokens.tokens = new ArrayList<ProductPicToken>();
                }
                PublicProductPicItem item = pics.get(i);
                if (!TextUtils.isEmpty(item.token)) {// 有上传成功的token
                    ProductPicToken token = new ProductPicToken();
                    token.imageToken = item.token;
                    // Compressed dimensions are used only when both are positive, otherwise the
                    // original ones; e.g. compressed 800×0 falls back to picWidth and picHeight.
                    if (item.picCompressWidth > 0 && item.picCompressHeight > 0) {// 压缩后的宽高
                        token.width = item.picCompressWidth;
                        token.height = item.picCompressHeight;
                    } else {
                        token.width = item.picWidth;
                        token.height = item.picHeight;
                    }
                    picTokens.tokens.add(token);
                }
            }
        }

        PublicTopicRequest request = new PublicTopicRequest();
        request.content = contentEdit.getText().toString().trim();
        // tag is non-null here because verifyInput checks it before calling.
        request.tagId = tag.getId();
        request.tokens = picTokens;
        request.type = 1;
        if (topic != null) {
            request.topicId = topic.id;
        }
        TopicApic.publicTopic(request, new TopicPublishCallback(this));
	}

	/**
	 * Any publicType other than 1, including 0, fills the product form.
	 */
	final void initData() {
        if (publicType == 1) {
            fillTopicForm();
        } else {
            fillProductInfo();
        }
	}

	/**
	 * Fills the product form from topic, tag and product, in that order; a tag taken from topic
	 * replaces any preset tag.
	 */
	private void fillProductInfo() {// 填充信息
		if (topic != null) {
            // Content passed in the launch intent was already placed in the field by onCreate and
            // is not overwritten by the topic's content.
            if (!contentFromProduct) {
                productContentEdit.setText(topic.getContent());
            }
            // This assigns even when topic.tag is null, which clears a preset tag.
            tag = topic.tag;
		}
		if (tag != null) {
			showTag(tag);
		}
		if (product != null) {
			// Precondition: product has a main image.
			productImage.setImageUrl(product.getMainImage().getImageUrl());
			productPriceView.setText(PriceUtils.formatPrice(product.getPrice()));
			productTitleView.setText(product.title);
			productSelectView.setOnClickListener(new ProductSelectClickListener(this));
		}
	}

	/**
	 * For an existing topic, its images become uploaded items carrying their tokens, so
	 * refreshPics(false) shows them without uploading and checkPicsBeforePublic counts them as
	 * done. Precondition: topic.post is not null.
	 */
	private void fillTopicForm() {// 填充editview
		if (topic != null) {
            tag = topic.tag;
            ArrayList<PublicProductPicItem> array = new ArrayList<PublicProductPicItem>();
            if (topic.post.images != null && topic.post.images.size() > 0) {
                for (int i = 0; i < topic.post.images.size(); i++) {
                    PublicProductPicItem item = new PublicProductPicItem();
                    BaseImage image = topic.post.images.get(i);
                    item.url = image.getImageUrl();
                    item.token = image.getToken();// 已有token
                    item.fromWhere = 3;
                    item.uploadState = 1;
                    item.picWidth = image.width;
                    item.picHeight = image.height;
                    array.add(item);
                }
            }
            mergePics(array);
            refreshPics(false);
			contentEdit.setText(topic.content);
		} else {
            // Without a topic this shows only the add tile.
            refreshPics(false);
		}
		if (tag != null) {
			showTag(tag);
		}
	}

	private void showPhotoDialog() {
		String[] items = getResources().getStringArray(R.array.public_photo_sheet_items);
		DialogUtils.showListDialog(this, "选择照片", items, -1, new PhotoSourceListener(this));
	}

	/**
	 * Defaults to true; it is false only in the cases below.
	 */
	final boolean isContentChanged() {
		boolean isChanged = true;
		if (topic != null) {
            if (publicType == 1) {
                if (!TextUtils.isEmpty(contentEdit.getText().toString())
                        && topic.content.equals(contentEdit.getText().toString()) && topic.tag.id.equals(tag.id)) {
                    isChanged = false;
                }
            } else {
                if (!TextUtils.isEmpty(productContentEdit.getText().toString())
                        && topic.content.equals(productContentEdit.getText().toString()) && topic.tag.id.equals(tag.id)) {
                    isChanged = false;
                }
            }
        } else {
			if (publicType == 1) {
                // Any selected tag counts as a change, so a screen opened with a preset tag and
                // nothing typed still asks before leaving.
                if (TextUtils.isEmpty(contentEdit.getText().toString()) && (pics == null || pics.size() <= 0)
						&& tag == null) {
					isChanged = false;
				}
			} else {
                if (TextUtils.isEmpty(productContentEdit.getText().toString()) && tag == null) {
					isChanged = false;
				}
			}
		}
		return isChanged;
	}

	/**
	 * Plain topic with nothing preset.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, PublicTopicActivity.class);
		intent.putExtra("public_type", 1);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, BaseProduct product) {
		Intent intent = new Intent(context, PublicTopicActivity.class);
		intent.putExtra("public_type", 2);
		intent.putExtra("product", product);
		context.startActivity(intent);
	}

	/**
	 * Product topic whose isFromPublicProduct extra is written as true, which makes onCreate fetch
	 * the product before filling the form.
	 */
	public static void startActivity(Context context, BaseProduct product, boolean fromPublicProduct, Tag tag,
			Topic topic, String content) {
		Intent intent = new Intent(context, PublicTopicActivity.class);
		intent.putExtra("public_type", 2);
		intent.putExtra("product", product);
		intent.putExtra("isFromPublicProduct", true);// 来自发布商品
		intent.putExtra("tag", tag);
		intent.putExtra("topic", topic);
		intent.putExtra("content", content);

		context.startActivity(intent);
	}

	public static void startActivity(Context context, Tag tag) {
		Intent intent = new Intent(context, PublicTopicActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("public_type", 1);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Tag tag, BaseProduct product, Topic topic, String content) {
		Intent intent = new Intent(context, PublicTopicActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("public_type", 2);
		intent.putExtra("product", product);
		intent.putExtra("topic", topic);
		intent.putExtra("content", content);
		context.startActivity(intent);
	}

	/**
	 * Only the topic id is sent, so onCreate takes the topic-detail branch and sets no
	 * public_type.
	 */
	public static void startActivity(Context context, String topicId) {
		Intent intent = new Intent(context, PublicTopicActivity.class);
		intent.putExtra("topic_id", topicId);
		context.startActivity(intent);
	}

	/**
	 * The add tile opens the source chooser. Picture tiles act only on states 2, 0 and 1; a
	 * waiting tile (-1) ignores the click.
	 */
	@Override
	public void clickImage(String imageUrl, PublicProductShowPicItemLayout item) {
		if (item.isAddPic()) {// 是添加图片头部
			showPhotoDialog();
		} else {
			if (item.isHasPic()) {
				if (item.getUploadState() == 2) {// 上传失败
					String[] items = getResources().getStringArray(R.array.public_photo_delete_sheet_items);
					DialogUtils.showListDialog(this, "选择照片", items, -1, new PicActionListener(this, item));
				} else if (item.getUploadState() == 1) {// 上传成功，查看大图
					// Request code 2 comes back to onActivityResult with an action and this tile's
					// index.
					ProductPublicPicViewActivity.startActivityForResult(this, imageUrl, 2, item.isMainPic(), item.getIndex());
				} else if (item.getUploadState() == 0) {// 正在上传
					String[] items = getResources().getStringArray(R.array.public_photo_main_sheet_items);
					DialogUtils.showListDialog(this, "选择照片", items, -1, new PicActionListenerTwo(this, item));
				}
			}
		}
	}

	/**
	 * Builds an unchecked view for each tag in tags, spaced for three per row, and adds one group
	 * to the container for the current publicType.
	 */
	protected void initTagsView() {// 加载tag
		// 设置Tag
		int tagWidth = DeviceInfoUtils.dip2px(this, 110);
		int tagHeight = DeviceInfoUtils.dip2px(this, 37);
		// Four equal gaps around three 110 dp tags: at 1080 px and density 3, (1080 − 990) / 4 =
		// 22 px.
		int interval = (DeviceInfoUtils.getScreenWidth(this) - 3 * tagWidth) / 4;
		if (tags != null && tags.size() > 0) {
			for (int i = 0; i < tags.size(); i++) {
				SingleSelectionItemView tagView = new SingleSelectionItemView(this, tags.get(i), tagWidth, tagHeight,
						interval);
				tagView.setOnCheckChangedListener(this);
				tagViews.add(tagView);
			}
		}
		TagsViewGroup tagsView = new TagsViewGroup(this, tagViews);
		if (publicType == 1) {// 话题
			tagContainer.addView(tagsView);
		} else { // 商品
			productTagContainer.addView(tagsView);
		}
	}

    /**
     * Shows the layout for publicType and fills it; in product mode the product is taken from
     * topic when there is one.
     */
    protected void initTopic() {
        if (publicType == 1) {// 当做普通话题来处理
            topicLayout.setVisibility(View.VISIBLE);
            productLayout.setVisibility(View.GONE);
            fillTopicForm();
        } else {// 当做商品来处理
            topicLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.VISIBLE);
            if (topic != null) {
                product = topic.product;
            }
            fillProductInfo();
        }
    }

	/**
	 * Only RESULT_OK is handled. Newly picked pictures are merged and uploaded, while viewer
	 * actions only rearrange pics.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_TO_CAMERA && data != null) {
				Bundle bundle = data.getExtras();
				ArrayList<PublicProductPicItem> array = (ArrayList<PublicProductPicItem>) bundle.get("selectPics");
				mergePics(array);
				refreshPics(true);
			}
			// Request code 1 is handled the same way as REQUEST_CODE_TO_CAMERA.
			if (requestCode == 1 && data != null) {
				Bundle bundle = data.getExtras();
				ArrayList<PublicProductPicItem> array = (ArrayList<PublicProductPicItem>) bundle.get("selectPics");
				mergePics(array);
				refreshPics(true);
			}
            if (requestCode == 2 && resultCode == RESULT_OK) {//查看大图
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int action = bundle.getInt("action");// 1表示删除，2表示设为主图
                    int index = bundle.getInt("index");// 图片索引值
                    if (action == 1) {// 删除
                        if (pics != null && pics.size() > index) {
                            pics.remove(index);
                            refreshPics(false);
                        }
                    } else if (action == 2) {// 设为主图
                        // Moving the item to index 0 makes refreshPics mark it as the main
                        // picture.
                        PublicProductPicItem item = pics.get(index);
                        pics.remove(index);
                        pics.add(0, item);
                        refreshPics(false);
                    }
                }
            }
		}
	}

	/**
	 * Asks for confirmation before finishing whenever isContentChanged reports edits.
	 */
	@Override
	public void onBackPressed() {
        if (isContentChanged()) {
            DialogUtils.showDialog(this, "话题发布", "退出将不保存已填写信息", "取消", new CancelExitListener(this), "确定",
                    new ConfirmExitListener(this));
        } else {
            finish();
        }
	}

	/**
	 * Keeps at most one tag checked. Unchecking a view leaves this.tag as it was, so the last
	 * checked tag still counts as selected.
	 */
	@Override
	public void onCheckChanged(SingleSelectionItemView _this, boolean isChecked, Tag tag) {
        if (isChecked) {
            this.tag = tag;
            _this.setChecked(true);
        }
        // Runs on both check and uncheck, clearing every view that does not hold the same tag.
        for (int i = 0; i < tagViews.size(); i++) {
            SingleSelectionItemView itemView = tagViews.get(i);
            if (!itemView.isSameTag(_this)) {
                itemView.setChecked(false);
            }
        }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Injector.inject so the annotated fields can be bound to
        // its views.
        setContentView(R.layout.activity_public_topic);
		// Patterns are prepared before any call to RegUtils.verifyDesc.
		RegUtils.initPattern();
        screenWidth = DeviceInfoUtils.getScreenWidth(getApplicationContext());
        Injector.inject(this);
        Intent intent = getIntent();
        if (intent != null) {
            topicId = intent.getStringExtra("topic_id");
            if (TextUtils.isEmpty(topicId)) {
                // A missing public_type means a plain topic.
                publicType = intent.getIntExtra("public_type", 1);

                if (publicType == 2) {// 商品
                    product = (BaseProduct)intent.getSerializableExtra("product");
                    String content = intent.getStringExtra("content");
                    if (!TextUtils.isEmpty(content)) {// 带入的内容
                        contentFromProduct = true;
                        // Setting this flag stops fillProductInfo from replacing the passed-in
                        // text with the topic's content.
                        productContentEdit.setText(content);
                    }
                }
                if (publicType == 1) {
                    topicLayout.setVisibility(View.VISIBLE);
                    productLayout.setVisibility(View.GONE);
                } else {//显示product
                    topicLayout.setVisibility(View.GONE);
                    productLayout.setVisibility(View.VISIBLE);
                }
                fromProduct = intent.getBooleanExtra("isFromPublicProduct", false);
                Tag presetTag = (Tag)intent.getSerializableExtra("tag");
                topic = (Topic)intent.getSerializableExtra("topic");
                if (presetTag != null) {
                    hasPresetTag = true;
                    tag = presetTag;
                }
                // Precondition: product is non-null on this path. The form is filled after the
                // product request returns, with the preset tag passed along.
                if (publicType == 2 && fromProduct) {//商品
                    ProductApis.getProductById(product.id, new ProductLoadCallback(this, presetTag));
                } else {
                    initData();
                    // The selectable tag list is loaded only when no tag was preset.
                    if (presetTag == null) {// 没有tag时加载tag列表
                        loadTags();
                    }
                }
            } else {
                // publicType stays 0 here, and nothing else in this method fills the form.
                TopicApic.getTopicDetail(topicId, new TopicDetailCallback(this));
            }
        }
		/**监听title事情*/
		titleBar.setRightBtnListener(new TitleRightClickListener2(this));
		titleBar.setLeftBtnListener(new TitleLeftClickListener2(this));
		contentEdit.addTextChangedListener(new ContentTextWatcher(this));
		productContentEdit.addTextChangedListener(new TitleTextWatcher(this));
    }

	/**
	 * Entry point for plain-topic publishing; the picture check runs before text validation.
	 */
	protected void perPublicPost() {
		checkPicsBeforePublic();
	}

	/**
	 * Validates the product description and tag, then sends a type-2 request carrying the product
	 * id and no picture tokens.
	 */
	protected void publicProduct() {
		String desc = productContentEdit.getText().toString();
		if (TextUtils.isEmpty(desc)) {
			showToast("话题内容不能为空！");
		} else if (!TextUtils.isEmpty(desc) && !RegUtils.verifyDesc(desc)) {
            DialogUtils.showDialog(this, "话题发布", "描述里不能含有特殊字符", "确定", new DescErrorConfirmListener(this));
		} else if (tag == null) {
			showToast("请选择标签");
		} else {

            PublicTopicRequest request = new PublicTopicRequest();
            request.content = desc.trim();
            // Precondition: product is non-null.
            request.productId = product.getId();
            request.tagId = tag.getId();
            request.type = 2;
            if (topic != null) {
                request.topicId = topic.id;
            }

            showLoadingProgress("话题正在发布 请等待..");
            titleBar.getRightButton().setEnabled(false);

            TopicApic.publicTopic(request, new PublishProductCallback(this));
		}
	}

	/**
	 * Validates the plain-topic text and tag before publishTopic runs.
	 */
	protected void verifyInput() {
		String desc = contentEdit.getText().toString();
		// Emptiness is checked on the untrimmed text; trimming happens only in publishTopic, so
		// whitespace-only text passes this check.
		if (TextUtils.isEmpty(desc)) {
			showToast("话题内容不能为空！");
		} else if (!RegUtils.verifyDesc(desc)) {
            DialogUtils.showDialog(this, "话题发布", "描述里不能含有特殊字符", "确定", new DescErrorConfirmListenerTwo(this));
		} else if (tag == null) {
            showToast("请选择标签！");
		} else {
			publishTopic();
		}
	}

}
