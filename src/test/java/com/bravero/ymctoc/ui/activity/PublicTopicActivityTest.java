/*
 * Robolectric tests of topic publishing in PublicTopicActivity. One path is a text topic with an
 * album picture, checked through the stored topic, the uploaded file read back from the test
 * server, and the list of TopicFragment. Another goes from a tag's screen through PublicTopicMuPub
 * to a product topic. A third checks that empty text is refused. Each test starts the server, logs
 * in its own phone number through Talks.user, and waits for screens that load asynchronously. The
 * private helpers walk view trees to find the tappable tag and the add-picture tile.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.fragment.TopicFragment;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.ui.widget.PublicProductShowPicItemLayout;
import com.bravero.ymctoc.ui.widget.SingleSelectionItemView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublicTopicActivityTest {

    /**
     * A text topic with a picture from the album, under a chosen tag: the picture uploads, the
     * topic is published and comes first in the topic tab.
     */
    @Test
    public void publishesATextTopicWithAPicture() throws Exception {
        TestSupport.server();
        Talks.user("13840010081");
        Activity form = Robolectric.buildActivity(PublicTopicActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublicTopicActivity.class)
                .putExtra("public_type", 1)).setup().get();
        Products.waitForText(form, "闲聊");
        ((EditText) form.findViewById(R.id.et_topic_content)).setText("阳台上种的小番茄熟了");
        // A tag's text sits inside a SingleSelectionItemView, and it is the enclosing view that
        // takes the click.
        tagView(Talks.find(form.getWindow().getDecorView(), "闲聊")).performClick();

        addTile(form).performClick();
        Talks.clickDialogItem("从相册选择");
        // getNextStartedActivityForResult consumes the intent; AlbumActivity is never built, and
        // its result is made by hand from a temporary JPEG.
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        File photo = photo();
        PublicProductPicItem picked = new PublicProductPicItem();
        picked.path = photo.getAbsolutePath();
        // fromWhere 2 is the value the picked item carries in this result.
        picked.fromWhere = 2;
        ArrayList<PublicProductPicItem> pics = new ArrayList<>();
        pics.add(picked);
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectPics", pics));
        // Publishing before uploadState reaches 1 would send the topic without its picture.
        TestSupport.waitFor("the upload", () -> ((PublicTopicActivity) form).pics.get(0).uploadState == 1);

        ((YmTitleBar) form.findViewById(R.id.topic_title_bar)).getRightButton().performClick();
        TestSupport.waitFor("the topic", form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> topic = TestSupport.server().store.all("topics").get(0);
        List<?> images = (List<?>) topic.get("images");
        assertEquals(1, images.size());
        String key = (String) ((Map<?, ?>) images.get(0)).get("token");
        byte[] stored = download(key);
        // The bytes are masked with 0xff because Java bytes are signed; FF D8 is the JPEG
        // start-of-image marker.
        assertTrue(stored.length > 2 && (stored[0] & 0xff) == 0xff && (stored[1] & 0xff) == 0xd8); // the JPEG as sent

        // A bare FragmentActivity hosts TopicFragment, and commitNow attaches it at once, so its
        // list can be found on the next line.
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TopicFragment()).commitNow();
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.topic_listview)).getRefreshableView();
        // first skips list items that are not Topic objects, so the wait ends once a real topic
        // has loaded.
        TestSupport.waitFor("the tab's topics", () -> first(list) != null);
        assertEquals("阳台上种的小番茄熟了", first(list).content);
        assertEquals(1, first(list).post.images.size());
    }

    /**
     * From a tag's topics the user publishes a topic about one of their products: they pick the
     * product, choose a tag and write about it.
     */
    @Test
    public void publishesATopicAboutAProduct() {
        TestSupport.server();
        String sellerId = Talks.user("13840010083");
        Map<String, Object> product = Talks.product(sellerId, "复古台灯", 88.0);
        // The tag is stored on the server, and a Tag model carrying its id and text is handed to
        // TopicTagActivity.
        Map<String, Object> tag = com.bravero.ymctoc.Topics.tag("晒宝贝");
        com.bravero.ymctoc.net.model.Tag shown = new com.bravero.ymctoc.net.model.Tag();
        shown.id = (String) tag.get("id");
        shown.content = "晒宝贝";
        Activity tagged = Robolectric.buildActivity(TopicTagActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicTagActivity.class)
                .putExtra("tag", shown)).setup().get();
        tagged.findViewById(R.id.published_btn).performClick();
        Talks.clickDialogItem("发商品");
        // Choosing "发商品" starts the user's own products screen, which is built from that started
        // intent.
        Activity mine = Robolectric.buildActivity(PublicTopicMuPub.class, shadowOf(tagged).getNextStartedActivity()).setup().get();
        Products.waitForText(mine, "复古台灯");
        Talks.find(mine.getWindow().getDecorView(), "选择").performClick();

        // Tapping "选择" on the listed product starts the topic form with that product.
        Activity form = Robolectric.buildActivity(PublicTopicActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        Products.waitForText(form, "晒宝贝");
        // tag_pf_product being visible shows that the form opened in product mode.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tag_pf_product).getVisibility());
        ((EditText) form.findViewById(R.id.product_publish_et)).setText("灯罩是手工做的");
        tagView(Talks.find(form.getWindow().getDecorView(), "晒宝贝")).performClick();
        ((YmTitleBar) form.findViewById(R.id.topic_title_bar)).getRightButton().performClick();
        TestSupport.waitFor("the topic", form::isFinishing);
        Map<String, Object> topic = null;
        // The loop keeps the last topic with this content; if none was stored, topic stays null
        // and the next assertion throws.
        for (Map<String, Object> each : TestSupport.server().store.all("topics")) {
            if ("灯罩是手工做的".equals(each.get("content"))) {
                topic = each;
            }
        }
        // A topic about a product is stored with type 2, together with the product's id and the
        // chosen tag's id.
        assertEquals(2, topic.get("type"));
        assertEquals(product.get("id"), topic.get("productId"));
        assertEquals(tag.get("id"), topic.get("tagId"));
    }

    /** A topic without text is refused by the form and never reaches the server. */
    @Test
    public void emptyTopicIsRefused() {
        TestSupport.server();
        Talks.user("13840010082");
        Activity form = Robolectric.buildActivity(PublicTopicActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublicTopicActivity.class)
                .putExtra("public_type", 1)).setup().get();
        Products.waitForText(form, "闲聊");
        // The topic count is taken before publishing, so that the check holds whatever earlier
        // tests stored.
        int before = TestSupport.server().store.all("topics").size();
        ((YmTitleBar) form.findViewById(R.id.topic_title_bar)).getRightButton().performClick();
        TestSupport.waitFor("the refusal", () -> "话题内容不能为空！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, TestSupport.server().store.all("topics").size());
        // The form stays open after the refusal.
        assertTrue(!form.isFinishing());
    }

    private static View tagView(View text) {
        View view = text;
        // The walk climbs parent by parent and assumes the text has a SingleSelectionItemView
        // ancestor.
        while (!(view instanceof SingleSelectionItemView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View addTile(Activity form) {
        ViewGroup pics = (ViewGroup) form.findViewById(R.id.public_topic_ll_top_pic);
        // Searching the picture row finds the add tile, whatever its position among the picked
        // pictures.
        return findAdd(pics);
    }

    /**
     * Depth-first search that returns the first add tile in child order, or null if the tree holds
     * none.
     */
    private static View findAdd(View view) {
        if (view instanceof PublicProductShowPicItemLayout && ((PublicProductShowPicItemLayout) view).isAddPic()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findAdd(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Topic first(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Topic) {
                return (Topic) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    private static byte[] download(String key) throws Exception {
        // fileUrl maps the stored token to a URL on the test server, and the stream is closed once
        // all bytes are read.
        try (java.io.InputStream in = new java.net.URL(TestSupport.server().fileUrl(key)).openStream()) {
            return in.readAllBytes();
        }
    }

    private static File photo() throws Exception {
        File file = File.createTempFile("album", ".jpg");
        // A 40x30 bitmap encoded as JPEG at quality 90 gives a small real photo file for the album
        // result.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
