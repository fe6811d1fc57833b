/*
 * Robolectric tests that drive PublicProductActivity from an empty form to a stored product, and
 * check what stops a submission. Child screens (album, camera, province, brand search, check
 * service) are all started for a result. The helpers follow one order each time: peek at the
 * started intent, build the child with Products.next, act on it, then hand its result intent back
 * through receiveResult. Outcomes are checked in the server store, in ProductDetailActivity, in
 * MyPubActivity, and in the dialogs and texts of the form. DeviceCamera shadows Camera so that the
 * shutter returns a real JPEG.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.Gallery;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.net.model.YMCtoCArea;

import backend.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.Map;

/** Publishing a product: photos from the album or the camera, title, category, price, place; then where it shows. */
@RunWith(RobolectricTestRunner.class)
public class PublicProductActivityTest {

    @Before
    public void setUp() {
        // The test server is made ready and any logged-in user is cleared before each test, so
        // that every test logs in its own phone number through Products.user.
        TestSupport.server();
        LoginApis.clearUser();
    }

    static PublicProductActivity openPublish() {
        // Products.open runs the given start call from a host and returns the
        // PublicProductActivity it starts.
        return Products.open(PublicProductActivity.class, host -> PublicProductActivity.startActivityForResult(
                host, "", "", "", 1, PublicProductActivity.FromWhere.my_public));
    }

    /** Picks the first count pictures of the album, as the user taps them and then "done". */
    static void pickPhotos(PublicProductActivity screen, int count) {
        // Tapping the empty photo slot opens a chooser, and its album entry starts AlbumActivity
        // for a result.
        screen.findViewById(R.id.public_no_pic).performClick();
        Products.choose("从相册选择");
        // The request intent is peeked before Products.next, so that it can be matched by
        // receiveResult at the end.
        Intent albumIntent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        AlbumActivity album = Products.next(screen, AlbumActivity.class);
        GridView grid = album.findViewById(R.id.ablum_gridview_id);
        // Album cells before index 4 are never picked, so the grid must hold more than 4 cells;
        // with count 2, cells 4 and 5 are tapped.
        TestSupport.waitFor("the album", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 4);
        for (int i = 4; i < 4 + count; i++) {
            // getView builds a real cell so that performItemClick gets a view, as a touch would.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        album.findViewById(R.id.select_complete_btn).performClick();
        // The album finishes once "done" is pressed, and its result intent is read only after
        // that.
        TestSupport.waitFor("the chosen photos", album::isFinishing);
        shadowOf(screen).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
    }

    static void setPrice(PublicProductActivity screen, String price) {
        screen.findViewById(R.id.rl_set_price_layout).performClick();
        ((EditText) Products.dialog().findViewById(R.id.input_price)).setText(price);
        Products.dialog().findViewById(R.id.key_ok).performClick();
        // Idling the main looper runs the work the dialog's OK button posted, so the price is on
        // the form when this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void chooseCategory(PublicProductActivity screen, String parent, String child) {
        screen.findViewById(R.id.select_category_layout).performClick();
        ListView parents = screen.findViewById(R.id.listCategoryParent);
        // The parent categories load asynchronously, and tapping before they arrive would find no
        // row.
        TestSupport.waitFor("the categories", () -> parents.getAdapter().getCount() > 0);
        Products.tapRow(parents, parent);
        ListView children = screen.findViewById(R.id.listCategoryChild);
        // Every child row whose title matches exactly is clicked, because the loop has no break,
        // and contentEquals compares the TextView's CharSequence to the string.
        for (int i = 0; i < children.getAdapter().getCount(); i++) {
            android.view.View row = children.getAdapter().getView(i, null, children);
            if (child.contentEquals(((android.widget.TextView) row.findViewById(R.id.category_title)).getText())) {
                row.performClick();
            }
        }
        // The picker is closed once the form layout is shown again.
        TestSupport.waitFor("the category", () -> screen.findViewById(R.id.public_layout).isShown());
    }

    static void choosePlace(PublicProductActivity screen) {
        screen.findViewById(R.id.select_address).performClick();
        Intent provinces = shadowOf(screen).peekNextStartedActivityForResult().intent;
        // ProvinceActivity is built but not used; the result is made by hand with Beijing as both
        // province and city and Haidian as the district.
        Products.next(screen, ProvinceActivity.class);
        shadowOf(screen).receiveResult(provinces, Activity.RESULT_OK, new Intent()
                .putExtra("province", area("北京")).putExtra("city", area("北京")).putExtra("district", area("海淀区")));
    }

    /**
     * A YMCtoCArea with the same text as both name and displayName, which is all choosePlace sets.
     */
    private static YMCtoCArea area(String name) {
        YMCtoCArea area = new YMCtoCArea();
        area.name = name;
        area.displayName = name;
        return area;
    }

    @Test
    public void aProductWithTwoPhotosShowsInMyPublishedListAndItsDetail() {
        Products.user("13820010041");
        Gallery.holds(Products.photo("desk1"), Products.photo("desk2"));
        PublicProductActivity screen = openPublish();
        pickPhotos(screen, 2);
        ((EditText) screen.findViewById(R.id.product_title_edit)).setText("九成新笔记本电脑");
        chooseCategory(screen, "电脑办公", "笔记本");
        setPrice(screen, "3200");
        choosePlace(screen);
        // Submitting while a photo still shows "上传中" would not test the stored images, so the test
        // waits until no upload is pending.
        TestSupport.waitFor("the uploads", () -> !Products.texts(screen).contains("上传中"));
        Products.laterClick(screen.findViewById(R.id.sumbit_btn));
        // After a successful submit the form finishes and the next activity is
        // ProductDetailActivity.
        Products.waitForFinish(screen);
        ProductDetailActivity detail = Products.next(screen, ProductDetailActivity.class);
        Products.waitForText(detail, "九成新笔记本电脑");
        // findFirst().get() throws if no stored product has this title.
        Map<String, Object> product = TestSupport.server().store.all("products").stream()
                .filter(p -> "九成新笔记本电脑".equals(p.get("title"))).findFirst().get();
        // The price typed as "3200" is stored as the double 3200.0, and both picked photos appear
        // in "images".
        assertEquals(3200.0, product.get("price"));
        assertEquals(2, ((java.util.List<?>) product.get("images")).size());
        assertTrue(Products.texts(detail).contains("¥3200"));
        // MyPubActivity opened with 0 must list the new product too.
        MyPubActivity mine = Products.open(MyPubActivity.class, host -> MyPubActivity.startActivity(host, 0));
        Products.waitForText(mine, "九成新笔记本电脑");
    }

    @Test
    public void aUsedPhoneGetsABrandAndTheCheckServiceWithItsOptions() {
        Products.user("13820010042");
        PublicProductActivity screen = openPublish();
        chooseCategory(screen, "手机数码", "手机");
        screen.findViewById(R.id.sel_brand_layout).performClick();
        // The brand search result goes back to the form through receiveResult, which fills in the
        // brand.
        Intent brandSearch = shadowOf(screen).peekNextStartedActivityForResult().intent;
        BrandSearchActivity brands = Products.next(screen, BrandSearchActivity.class);
        ((EditText) brands.findViewById(R.id.text_search_keyword)).setText("青");
        Products.waitForText(brands, "青川");
        Products.tapRow(brands.findViewById(R.id.history_list), "青川");
        shadowOf(screen).receiveResult(brandSearch, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
        Products.waitForText(screen, "青川");

        screen.findViewById(R.id.rl_check_service).performClick();
        CheckServiceActivity check = Products.next(screen, CheckServiceActivity.class);
        long asked = System.currentTimeMillis();
        // Nothing signals that the check-service options have loaded, so the test waits 1.5
        // seconds of wall-clock time before opening them.
        TestSupport.waitFor("the options", () -> System.currentTimeMillis() > asked + 1500);

        check.findViewById(R.id.rl_basic_options).performClick();
        CheckServiceBaseOptionsActivity base = Products.next(check, CheckServiceBaseOptionsActivity.class);
        for (String value : new String[] {"128G", "九成新", "全网通"}) {
            Products.clickText(base, value);
        }
        base.findViewById(R.id.tv_select_ok).performClick();
        // The three chosen values come back to the check-service screen joined by single spaces.
        Products.waitForText(check, "128G 九成新 全网通");

        Products.laterClick(check.findViewById(R.id.rl_phone_desc));
        CheckServicePhoneDescActivity desc = Products.next(check, CheckServicePhoneDescActivity.class);
        desc.findViewById(R.id.cb_no_problem).performClick();
        desc.findViewById(R.id.tv_select_ok).performClick();
        Products.waitForText(check, "没有问题");

        Products.laterClick(check.findViewById(R.id.tv_select_ok));
        // The last OK closes the check-service screen and the form then shows that the service is
        // supported.
        Products.waitForText(screen, "支持验机服务");
        assertTrue(check.isFinishing());
    }

    @Test
    public void aCategoryWithSubCategoriesShowsThemAndOneOfThemIsChosen() {
        Products.user("13820010044");
        Map<String, Object> women = Catalog.named("categories", "女装");
        for (String name : new String[] {"连衣裙", "外套", "卫衣"}) {
            // Three level-3 categories are stored under the 女装 parent, so it has children below
            // the category level the picker lists.
            Catalog.store().insert("categories", Call.ok("name", name, "displayName", name, "level", 3,
                    "type", "CATEGORY", "parentId", women.get("id"), "parentName", "女装"));
        }
        PublicProductActivity screen = openPublish();
        screen.findViewById(R.id.select_category_layout).performClick();
        ListView parents = screen.findViewById(R.id.listCategoryParent);
        TestSupport.waitFor("the categories", () -> parents.getAdapter().getCount() > 0);
        Products.tapRow(parents, "服饰鞋包");
        ListView children = screen.findViewById(R.id.listCategoryChild);
        // A freshly built view for row 0 is clicked, and another is built to check its cells,
        // which means the expanded state has to live in the adapter and not in a single view.
        children.getAdapter().getView(0, null, children).performClick();
        ViewGroup cells = children.getAdapter().getView(0, null, children).findViewById(R.id.view_category_4_level);
        assertEquals(View.VISIBLE, cells.getVisibility());
        Products.find(cells, "外套").performClick();
        TestSupport.waitFor("the category", () -> screen.findViewById(R.id.public_layout).isShown());
        // The form shows the chosen category as parent and child joined by " - ".
        assertTrue(Products.texts(screen).contains("女装 - 外套"));
    }

    private static void refusedWith(PublicProductActivity screen, String message) {
        Products.laterClick(screen.findViewById(R.id.sumbit_btn));
        // The dialog's text lists the title, the message and the button, each followed by a
        // newline.
        assertEquals("商品发布\n" + message + "\n确定\n", Products.dialogText());
        // The dialog is dismissed, so the next step finds the form in front again.
        Products.press("确定");
    }

    @Test
    public void publishingIsRefusedWithoutPhotoPriceTitleOrPlace() {
        Products.user("13820010043");
        Gallery.holds(Products.photo("lamp1"));
        PublicProductActivity screen = openPublish();
        // The checks run in a fixed order: photo, then price, title, category and place, and each
        // message appears only once the earlier fields are filled.
        refusedWith(screen, "还没上传图片呢");
        pickPhotos(screen, 1);
        TestSupport.waitFor("the upload", () -> !Products.texts(screen).contains("上传中"));
        refusedWith(screen, "请输入售价");
        setPrice(screen, "35");
        refusedWith(screen, "请输入标题");
        ((EditText) screen.findViewById(R.id.product_title_edit)).setText("台灯");
        refusedWith(screen, "请选择类目");
        chooseCategory(screen, "家居生活", "家具");
        refusedWith(screen, "请选择地址");
        // None of the refused submissions may have stored the product.
        assertTrue(TestSupport.server().store.all("products").stream().noneMatch(p -> "台灯".equals(p.get("title"))));
    }

    /** The phone's camera: its shutter hands over a 640x480 JPEG, as the device's camera does. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Robolectric injects the Camera being shadowed here, and it is passed back to the JPEG
         * callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                // The 640x480 RGB image is blank, and ImageIO encodes it as a real JPEG so that
                // the app can decode it.
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            } catch (java.io.IOException e) {
                // An encoding failure is rethrown unchecked because takePicture cannot declare
                // IOException.
                throw new IllegalStateException(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void aPhotoTakenWithTheCameraShowsAsThumbnailAndFullThenOnTheForm() {
        Products.user("13820010045");
        PublicProductActivity screen = openPublish();
        screen.findViewById(R.id.public_no_pic).performClick();
        Products.choose("拍照");
        Intent cameraIntent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        CameraActivity camera = Products.next(screen, CameraActivity.class);
        // The shutter adds one thumbnail to ll_container at once, because the shadowed takePicture
        // answers synchronously.
        camera.findViewById(R.id.pics_shutter).performClick();
        LinearLayout thumbs = camera.findViewById(R.id.ll_container);
        assertEquals(1, thumbs.getChildCount());
        ImageView thumb = thumbs.getChildAt(0).findViewById(R.id.camera_thumb_id);
        assertEquals(80, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth()); // 640 / 8, for a 60 dp row

        Products.laterClick(thumb);
        Intent viewIntent = shadowOf(camera).peekNextStartedActivityForResult().intent;
        CameraPicViewActivity viewer = Products.next(camera, CameraPicViewActivity.class);
        // The viewer labels the single photo as "1/1" and shows it at its full width of 640.
        assertTrue(Products.texts(viewer).contains("1/1"));
        ImageView picture = viewer.findViewById(R.id.image_item_id);
        assertEquals(640, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        viewer.findViewById(R.id.close_imageview).performClick();
        // Closing the viewer returns its result to the camera, so the photo stays in its row.
        shadowOf(camera).receiveResult(viewIntent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());

        Products.laterClick(camera.findViewById(R.id.finish));
        // The camera's result carries the photo to the form, which then uploads it.
        shadowOf(screen).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        TestSupport.waitFor("the upload", () -> !Products.texts(screen).contains("上传中"));
        String form = Products.texts(screen);
        // The whole form text is passed as the assertion message, so a failure shows what the form
        // held.
        assertTrue(form, form.contains("主图") && !form.contains("上传失败"));
    }
}
