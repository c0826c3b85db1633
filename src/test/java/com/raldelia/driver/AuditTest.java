/*
 * Drives the driver audit screens under Robolectric against the backend that BackendCase starts
 * for each test, and checks what the screens show or what the backend stored after a submit. Each
 * test signs in first, because call, member and the app's own requests all take the token stored
 * in SP. Operator requests set audit states, and the pause/resume of a kept controller makes the
 * overview load again. Photos go in through the album path as text files whose key=value lines the
 * tests expect back as the read fields. Answers arrive on other threads, so every check waits
 * through waitUntil, which runs the main looper.
 */
package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.driver.kit.SP;
import com.raldelia.driver.ui.AuthDvcActivity;
import com.raldelia.driver.ui.AuthIdcActivity;
import com.raldelia.driver.ui.AuthInfoActivity;
import com.raldelia.driver.ui.AuthInsActivity;
import com.raldelia.driver.ui.CameraActivity;
import com.raldelia.driver.ui.CarBrandActivity;
import com.raldelia.driver.ui.CarColorActivity;
import com.raldelia.driver.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.Backend;

/** Jobs 16-20: the audit overview, the ID card, vehicle and insurance audits, the camera choice. */
public class AuditTest extends BackendCase {

    /** Taps a photo, picks "从相册选择" in the kit's dialog and answers the album with a file of key=value lines. */
    static void pickFromAlbum(Activity screen, int photoId, String lines) throws Exception {
        // The tap opens the kit's choice dialog; item 1 is the album and item 0 the camera, as the
        // camera test uses. The picked file is returned with receiveResult, so no real picker
        // runs.
        screen.findViewById(photoId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file sits in the screen's cache dir so the app can open it through a file Uri; its
        // bytes are the given lines, not an image.
        File image = File.createTempFile("album", ".jpg", screen.getCacheDir());
        Files.write(image.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no such view.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The form container turns visible only once the screen's first load has ended, so filling it
     * in earlier could be overwritten.
     */
    static void waitShown(Activity screen) {
        waitUntil("form loaded", () -> screen.findViewById(R.id.container).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads one audit field from the backend with the current token; optString gives "" when the
     * key is absent. The checked exception is wrapped so member can run inside the BooleanSupplier
     * lambdas of waitUntil, which cannot throw it.
     */
    String member(String key) {
        try {
            return call("GET", "/app/base/info/member", null).getJSONObject("data").optString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The query is not URL-encoded, so mob, kind and state must be plain ASCII words; a code other
     * than 0 fails the test.
     */
    void audit(String mob, String kind, String state) throws Exception {
        assertEquals(0, call("GET", "/dev/audit", "mob=" + mob + "&kind=" + kind + "&state=" + state).getInt("code"));
    }

    @Test
    public void overviewShowsStatesOpensEachScreenAndBackSignsOut() throws Exception {
        signIn(NEWCOMER);
        // Only the vehicle audit is set, so the ID card row keeps the newcomer's untouched state.
        audit(NEWCOMER, "driver", "Wait");
        AuthInfoActivity info = launch(AuthInfoActivity.class);
        // Waits on the row that was set, since the overview fills in only after its member request
        // answers.
        waitUntil("states", () -> text(info, R.id.tv_dvc_state).equals("认证中"));
        assertEquals("未认证", text(info, R.id.tv_idc_state));

        int[] rows = {R.id.tv_idc_state, R.id.tv_dvc_state, R.id.tv_ins_state};
        Class<?>[] screens = {AuthIdcActivity.class, AuthDvcActivity.class, AuthInsActivity.class};
        // Each state label's parent row takes the click; the started intents are only recorded,
        // and getNextStartedActivity takes them in order, so row i must start screens[i].
        for (int i = 0; i < rows.length; i++) {
            ((View) info.findViewById(rows[i]).getParent()).performClick();
            assertEquals(screens[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        }

        // Back on the overview signs out: it empties the stored token, starts the login screen and
        // finishes itself.
        info.findViewById(R.id.rl_back).performClick();
        assertEquals("", SP.getString(app, SP.Key.USER_TOKEN, ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void screenRebuiltWhileLoadingShowsItsOwnSpinner() throws Exception {
        signIn(NEWCOMER);
        // The backend is stopped and a bare socket takes its port, so the app's connection
        // succeeds but no answer ever comes and the request stays open.
        backend.stop();
        try (ServerSocket silent = new ServerSocket()) { // takes the request and never answers
            // Reuse is set because the port was closed just before and may still be held by the
            // old connection.
            silent.setReuseAddress(true);
            silent.bind(new InetSocketAddress("127.0.0.1", Integer.getInteger("api.port")));
            ActivityController<AuthInfoActivity> screen = Robolectric.buildActivity(AuthInfoActivity.class).setup();
            // recreate destroys the screen and builds a new one while the first screen's request
            // is still out.
            screen.recreate(); // turned while its member request is out
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
            // The spinner's themed context wraps the new activity, so the dialog belongs to the
            // screen that is shown, not to the destroyed one.
            assertSame(screen.get(), ((ContextWrapper) spinner.getContext()).getBaseContext());
        }
        // each screen asks at create and at resume: four requests end
        waitUntil("requests end", () -> ShadowToast.shownToastCount() == 4);
        // Closing the socket at the end of the try fails the open requests into the four toasts; a
        // new backend is started so that stopBackend in @After has one to stop.
        backend = Backend.start(Integer.getInteger("api.port"), Integer.getInteger("tcp.port"));
    }

    @Test
    public void auditStatesMapToTextAndColourAndTheWaitForALineNote() throws Exception {
        signIn(NEWCOMER);
        // The controller is kept so that each round can pause and resume the same screen.
        ActivityController<AuthInfoActivity> screen = Robolectric.buildActivity(AuthInfoActivity.class).setup();
        AuthInfoActivity info = screen.get();
        String[][] cases = {{"Wait", "认证中"}, {"Pass", "已认证"}, {"Reject", "未通过"}, {"None", "未认证"}};
        int[] colours = {R.color.auditWait, R.color.auditPass, R.color.auditReject, R.color.auditNone};
        for (int i = 0; i < cases.length; i++) {
            // All three kinds get the same state in a round, so all three rows must show that
            // round's text and colour.
            for (String kind : new String[]{"ida", "driver", "ins"}) audit(NEWCOMER, kind, cases[i][0]);
            screen.pause().resume(); // back from an audit screen
            // Each round waits on the colour and only then checks the text. For example, the Pass
            // round waits for auditPass on each row, then expects "已认证".
            int colour = app.getColor(colours[i]);
            for (int id : new int[]{R.id.tv_idc_state, R.id.tv_dvc_state, R.id.tv_ins_state}) {
                TextView tv = info.findViewById(id);
                waitUntil(cases[i][0] + " shown", () -> tv.getCurrentTextColor() == colour);
                assertEquals(cases[i][0], cases[i][1], tv.getText().toString());
            }
            // Both passed and no line yet: the note to wait for a line.
            assertEquals(cases[i][0], i == 1 ? View.VISIBLE : View.GONE, info.findViewById(R.id.rl_state).getVisibility());
        }
        // A mixed case: the ID card passed but the vehicle still waits, so the wait-for-a-line
        // note must stay hidden although the insurance row changes.
        audit(NEWCOMER, "ins", "Expire");
        audit(NEWCOMER, "ida", "Pass");
        audit(NEWCOMER, "driver", "Wait");
        screen.pause().resume();
        TextView ins = info.findViewById(R.id.tv_ins_state);
        // Expire has its own colour, separate from the four tried in the loop.
        waitUntil("Expire shown", () -> ins.getCurrentTextColor() == app.getColor(R.color.auditExpire));
        assertEquals("已过期", ins.getText().toString());
        assertEquals("已认证", text(info, R.id.tv_idc_state));
        assertEquals(View.GONE, info.findViewById(R.id.rl_state).getVisibility()); // the car still waits

        // A driver with a line gets no note although both audits passed.
        signIn(DRIVER);
        // The seeded driver has both audits passed and a line, so the overview must not show the
        // note.
        AuthInfoActivity driver = launch(AuthInfoActivity.class);
        waitUntil("driver loaded", () -> text(driver, R.id.tv_dvc_state).equals("已认证"));
        assertEquals(View.GONE, driver.findViewById(R.id.rl_state).getVisibility());
    }

    @Test
    public void idCardPhotosShowTheirOcrAndSubmitPutsTheAuditOnWait() throws Exception {
        signIn(NEWCOMER);
        AuthIdcActivity idc = launch(AuthIdcActivity.class);
        waitShown(idc);
        // The front photo gives both the name and the ID number; the back photo below gives only
        // the expiry.
        pickFromAlbum(idc, R.id.iv_idca, "name=张三\nsno=330102199001011234\n");
        waitUntil("front read", () -> text(idc, R.id.tv_name).equals("张三"));
        assertEquals("330102199001011234", text(idc, R.id.tv_idno));
        pickFromAlbum(idc, R.id.iv_idcb, "expire=2036-05-01\n");
        waitUntil("back read", () -> text(idc, R.id.tv_expire).equals("2036-05-01"));
        // The result block is checked only after both sides have been read.
        assertEquals(View.VISIBLE, idc.findViewById(R.id.ll_result).getVisibility());

        idc.findViewById(R.id.btn_submit).performClick();
        // The submit is sent off the main thread, so the test waits until the backend reports the
        // ID card audit as Wait.
        waitUntil("ida on Wait", () -> member("ida").equals("Wait"));
        JSONObject sent = call("GET", "/app/user/auth/idc/info", null).getJSONObject("data");
        assertEquals("张三", sent.getString("name"));
        assertEquals("2036-05-01", sent.getString("expire"));
        // After a sent submit the button stays disabled.
        assertFalse(idc.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void insuranceDateAndPolicyPhotoSubmitPutsTheAuditOnWait() throws Exception {
        signIn(NEWCOMER);
        AuthInsActivity ins = launch(AuthInsActivity.class);
        waitShown(ins);
        // Next year keeps the date in the future. The month is zero-based, so 2 is March, shown as
        // year-03-05.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pickDate(ins, year, 2, 5);
        assertEquals(year + "-03-05", text(ins, R.id.tv_date));
        // The policy photo gives no fields, so its upload can only be awaited through the spinner
        // going away.
        pickFromAlbum(ins, R.id.iv_insa, "policy");
        waitUntil("upload", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        ins.findViewById(R.id.btn_submit).performClick();
        waitUntil("ins on Wait", () -> member("ins").equals("Wait"));
        // The backend stores the insurance expiry under "bins".
        assertEquals(year + "-03-05",
                call("GET", "/app/user/auth/ins/info", null).getJSONObject("data").getJSONObject("bins").getString("expire"));
    }

    /**
     * The parent row opens the date dialog. updateDate takes a zero-based month, and the positive
     * button applies the date.
     */
    static void pickDate(AuthInsActivity ins, int year, int month, int day) {
        ((View) ins.findViewById(R.id.tv_date).getParent()).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dialog's listener posted, so callers can read the date field
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submitWithSomethingMissingToastsItAndSendsNothing() throws Exception {
        signIn(NEWCOMER);
        AuthIdcActivity idc = launch(AuthIdcActivity.class);
        waitShown(idc);
        idc.findViewById(R.id.btn_submit).performClick();
        // With nothing filled in, the ID card check stops at the front photo first.
        assertEquals("请上传身份证人像面", ShadowToast.getTextOfLatestToast());

        AuthInsActivity ins = launch(AuthInsActivity.class);
        waitShown(ins);
        ins.findViewById(R.id.btn_submit).performClick();
        // The insurance checks go in order: first the date, then, once a date is picked (month 0,
        // January next year), the policy photo.
        assertEquals("请选择保险到期时间", ShadowToast.getTextOfLatestToast());
        pickDate(ins, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        ins.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传保单照片", ShadowToast.getTextOfLatestToast());

        AuthDvcActivity dvc = launch(AuthDvcActivity.class);
        waitShown(dvc);
        dvc.findViewById(R.id.btn_submit).performClick();
        // The vehicle checks start with the brand. Brand and colour are then answered directly
        // with the extras that the picker screens return, so the next missing item is the driving
        // licence.
        assertEquals("请选择车辆品牌", ShadowToast.getTextOfLatestToast());
        ((View) dvc.findViewById(R.id.tv_brand).getParent()).performClick();
        shadowOf(dvc).receiveResult(shadowOf(dvc).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("brand", "大众").putExtra("model", "途安L"));
        ((View) dvc.findViewById(R.id.tv_color).getParent()).performClick();
        shadowOf(dvc).receiveResult(shadowOf(dvc).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("color", "白色"));
        dvc.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传驾驶证正本", ShadowToast.getTextOfLatestToast());

        // Idling flushes any posted work before the backend is asked whether anything was sent;
        // every kind must still be None.
        shadowOf(Looper.getMainLooper()).idle();
        for (String kind : new String[]{"ida", "driver", "ins"}) assertEquals(kind, "None", member(kind));
    }

    @Test
    public void cameraChoiceOpensCameraAndItsFileIsUploaded() throws Exception {
        signIn(NEWCOMER);
        AuthIdcActivity idc = launch(AuthIdcActivity.class);
        waitShown(idc);
        idc.findViewById(R.id.iv_idca).performClick();
        // Item 0 of the kit's dialog is the camera, which opens CameraActivity for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult shot = shadowOf(idc).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), shot.intent.getComponent().getClassName());

        // No camera here: binding the preview to the back camera is where the device begins,
        // and a shot with nothing bound fails into a toast.
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An accelerometer is added so that the camera screen has a sensor to listen to, which the
        // listener checks below rely on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<CameraActivity> opened = Robolectric.buildActivity(CameraActivity.class, shot.intent);
        // The failure to bind to the back camera is thrown either during setup or in posted work.
        // waitUntil with a false condition keeps running the looper until it surfaces; if it never
        // does, the timeout's AssertionError fails assertThrows.
        assertThrows(IllegalArgumentException.class, () -> {
            opened.setup();
            waitUntil("the camera binding", () -> false);
        });
        CameraActivity camera = opened.get();
        // The shutter button is found by its text; if none matches, findButton returns null and
        // the click throws NullPointerException.
        View take = findButton(camera.getWindow().getDecorView(), "拍照");
        take.performClick();
        // String.valueOf turns a missing toast into "null", so the check stays false rather than
        // throwing.
        waitUntil("capture error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("拍摄错误"));
        assertTrue(take.isClickable());
        assertFalse(camera.isFinishing());
        assertFalse(shadowOf(sensors).getListeners().isEmpty()); // the shot follows the device's turn
        // Destroying the screen must unregister its sensor listener.
        opened.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // Where the device begins: the camera's answer carries the photo's path in "file".
        File photo = new File(camera.getExternalCacheDir(), "shot.jpg");
        Files.write(photo.toPath(), "name=李四\nsno=330102199202022222\n".getBytes(StandardCharsets.UTF_8));
        // The camera's answer is fed to the ID card screen by hand; the path in "file" is uploaded
        // like an album pick.
        shadowOf(idc).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("file", photo.getAbsolutePath()));
        waitUntil("photo uploaded", () -> text(idc, R.id.tv_name).equals("李四"));
    }

    /**
     * Robolectric does not lay the list out by itself; a width of 1080 and the given height decide
     * which rows exist as children.
     */
    static void layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    static void clickRow(RecyclerView list, String text) {
        // A height of 1920 binds more rows at once, but only rows that fit are children, so a row
        // further down is reported as missing.
        layOut(list, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts gives each shown text on its own line, so a row matches only when its sole
            // text is the wanted one: a letter header "B" gives "B\n".
            if (texts(list.getChildAt(i)).equals(text + "\n")) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The message lists every text the list shows, to tell which rows were bound.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void vehicleAuditTakesBrandSeriesColourLicencesAndSeats() throws Exception {
        signIn(NEWCOMER);
        AuthDvcActivity dvc = launch(AuthDvcActivity.class);
        waitShown(dvc);
        ((View) dvc.findViewById(R.id.tv_brand).getParent()).performClick();
        IntentForResult brandAsk = shadowOf(dvc).getNextStartedActivityForResult();
        // Launching with the request intent lets the brand screen's result be read back from its
        // shadow.
        CarBrandActivity brands = launch(CarBrandActivity.class, brandAsk.intent);
        RecyclerView brandList = brands.findViewById(R.id.rv_brand);
        waitUntil("brands", () -> brandList.getAdapter().getItemCount() > 0);
        // A letter header picks nothing, while a brand row opens the right-hand drawer with its
        // series.
        clickRow(brandList, "B"); // a letter header picks nothing
        clickRow(brandList, "大众");
        DrawerLayout drawer = brands.findViewById(R.id.dl_main);
        // 60 frames of 16 ms, about a second, run the drawer's slide; computeScroll steps the drag
        // helper, since nothing draws here.
        for (int frame = 0; frame < 60; frame++) { // no drawing here: run the slide's frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(brands.findViewById(R.id.ll_right_menu)));
        RecyclerView series = brands.findViewById(R.id.rv_corp);
        clickRow(series, "一汽-大众"); // a maker header picks nothing
        assertFalse(brands.isFinishing());
        // A series row finishes the screen with RESULT_OK and an intent carrying the choice.
        clickRow(series, "大众 迈腾");
        assertTrue(brands.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(brands).getResultCode());
        shadowOf(dvc).receiveResult(brandAsk.intent, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
        assertEquals("大众 迈腾", text(dvc, R.id.tv_brand));

        ((View) dvc.findViewById(R.id.tv_color).getParent()).performClick();
        IntentForResult colourAsk = shadowOf(dvc).getNextStartedActivityForResult();
        CarColorActivity colours = launch(CarColorActivity.class, colourAsk.intent);
        // The result of the colour screen is passed on whatever its code, so a cancelled pick
        // would show in the assertion on the colour text.
        colours.findViewById(R.id.tmp_9).performClick();
        shadowOf(dvc).receiveResult(colourAsk.intent, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
        assertEquals("深蓝色", text(dvc, R.id.tv_color));

        pickFromAlbum(dvc, R.id.iv_dlca, "fget=2012-08-08\n");
        waitUntil("driving licence read", () -> text(dvc, R.id.tv_fget).equals("2012-08-08"));
        pickFromAlbum(dvc, R.id.iv_vlca, "cno=浙D54321\n");
        waitUntil("vehicle licence read", () -> text(dvc, R.id.tv_cno).equals("浙D54321"));
        pickFromAlbum(dvc, R.id.iv_vlcb, "seats=7\n");
        waitUntil("copy page read", () -> text(dvc, R.id.tv_seat).equals("7"));
        // The licence's seat count is only shown: the radio choice is what is sent.
        dvc.findViewById(R.id.rb_2).performClick();

        // The licence read "7" seats, but rb_2 was checked, so the backend must store 5.
        dvc.findViewById(R.id.btn_submit).performClick();
        waitUntil("driver on Wait", () -> member("driver").equals("Wait"));
        JSONObject car = call("GET", "/app/user/auth/dvc/info", null).getJSONObject("data").getJSONObject("car");
        assertEquals("大众 迈腾 深蓝色 浙D54321 5", car.getString("brand") + " " + car.getString("model") + " "
                + car.getString("color") + " " + car.getString("cno") + " " + car.getInt("seats"));
    }

    /** Draws what the list's item decoration draws over the rows and returns the texts drawn. */
    static List<String> pinned(RecyclerView list) {
        List<String> drawn = new ArrayList<>();
        // The bitmap only backs the canvas; the overrides record text instead of drawing it,
        // covering both drawText and drawTextRun so the header is caught whichever call draws it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int cs, int ce, float x, float y,
                                    boolean rtl, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
            }
        };
        // Only decoration 0 is drawn, with a fresh State, over the rows as they were last laid
        // out.
        list.getItemDecorationAt(0).onDrawOver(canvas, list, new RecyclerView.State());
        return drawn;
    }

    @Test
    public void brandListPinsTheHeaderOfTheSectionAtTheTop() throws Exception {
        signIn(NEWCOMER);
        CarBrandActivity brands = launch(CarBrandActivity.class);
        RecyclerView list = brands.findViewById(R.id.rv_brand);
        waitUntil("brands", () -> list.getAdapter().getItemCount() > 0);
        layOut(list, 300); // rows: A 奥迪 B 别克 本田 比亚迪 D 大众 F 丰田 R 日产
        assertEquals(Arrays.asList("A"), pinned(list));
        // The list is laid out again after each scroll so that the decoration sees the rows' new
        // positions.
        list.scrollBy(0, 180); // B's header gone, 别克 on top
        layOut(list, 300);
        assertEquals(Arrays.asList("B"), pinned(list));
        list.scrollBy(0, 250); // 大众 on top
        layOut(list, 300);
        assertEquals(Arrays.asList("D"), pinned(list));
    }

    /**
     * Searches depth first and returns the first Button whose text matches exactly, or null;
     * contentEquals compares styled text by its characters.
     */
    static View findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
