/*
 * Hosts the CAD viewer screen: it ties a floating action menu, a toolbar menu and the volume keys
 * to the CadView and the current CadDocument, and it also handles ads, billing and storage
 * permissions. A document comes in through loadDocument, from the file picker, from an ACTION_VIEW
 * intent or from a saved-state uri, and each load replaces the document field. Drawing preferences
 * are copied into Viewport fields and the view in onStart, so they are read again each time the
 * screen becomes visible. onSaveInstanceState writes the uri, zoom, pan, snap mode and measure
 * line under keys that onCreate reads back, so the two must stay in step.
 */
package com.fenverex.jw_cadviewer

import app.drawing.AdCancelClickListener
import app.drawing.AdDismissListener
import app.drawing.AdRemoveListener
import app.drawing.AdRewardConfirmListener
import app.drawing.AdViewManager
import app.drawing.BillingFlowListener
import app.drawing.BillingManager
import app.drawing.CadDocument
import app.drawing.CadLoadTask
import app.drawing.FileChooser
import app.drawing.MeasureLine
import app.drawing.DocumentLoadListener
import app.drawing.MultiChoiceListener
import app.drawing.PermissionConstants
import app.drawing.PositiveButtonEnabler
import app.drawing.ProgressDialogFragment
import app.drawing.Point2D
import app.drawing.RewardAdHolder
import app.drawing.RewardAdLoadListener
import app.drawing.SnapFlagClickListener
import app.drawing.Viewport

import a.d.a.a.h

import a.c.b.a.b.l.a_2
import a.c.b.a.e.a.i1
import a.c.b.a.e.a.j1
import a.c.b.a.e.a.kj
import a.c.b.a.e.a.ls2
import a.c.b.a.e.a.oj

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import androidx.core.content.ContextCompat

import c.q.m

import jahirfiquitiva.libs.fabsmenu.FABsMenu
import jahirfiquitiva.libs.fabsmenu.FABsMenuListener
import jahirfiquitiva.libs.fabsmenu.TitleFAB

import java.io.File
import java.util.Date

class MainActivity : AppCompatActivity() {

    /**
     * When the zoom-with-volume-key preference (read in onStart) is on, pressing volume up or down
     * zooms the view and consumes the event. Key releases and other keys fall through to super.
     * The factors 1.25 and 0.8 are reciprocals, so one press up and one press down return to the
     * same scale (1.25 × 0.8 = 1.0).
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (Viewport.zoomWithVolumeKey) {
            event?.let {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_VOLUME_UP -> {
                            findViewById<CadView>(R.id.cadView).zoomBy(1.25f)
                            return true
                        }
                        KeyEvent.KEYCODE_VOLUME_DOWN -> {
                            findViewById<CadView>(R.id.cadView).zoomBy(0.8f)
                            return true
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Read by the menu listener, the remove-ad button and onResume. Being lateinit, any read
     * before onCreate assigns it throws.
     */
    private lateinit var mAdViewManager: AdViewManager    // 広告マネージャ
    /**
     * Purchases reported through this instance record the ad state and refresh the banner.
     */
    private lateinit var billingManager: BillingManager

    companion object {
        /**
         * Exposes the private ad manager to other classes, and throws if it is called before
         * onCreate has assigned it.
         */
        fun getAdViewManager(activity: MainActivity): AdViewManager = activity.mAdViewManager
    }
    /**
     * Starts as a document with a null uri and is replaced by loadDocument. onSaveInstanceState
     * stores its uri, so a null uri here means nothing is reloaded on restore.
     */
    var document: CadDocument = CadDocument(this, null)
    var progressDialog: ProgressDialogFragment? = null

    /**
     * Only a RESULT_OK result for request code 100 is applied to the viewport's layer settings. A
     * null data intent returns before the codes are checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            document.viewport.applyLayerSettings(data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request code 0 is the code that onCreate passes to requestPermissions.
        if (requestCode == 0) {
            when {
                // The empty check must stay first: all on an empty array returns true, so without
                // it a cancelled request would fall into the granted branch.
                grantResults.isEmpty() -> {
                    /* キャンセルの場合 */
                }
                grantResults.all { it == PackageManager.PERMISSION_GRANTED } -> {
                    /* 許可される場合 */
                }
                else -> {
                    /* 拒否される場合 */
                }
            }
        }
    }

    /**
     * Used by applyFullScreen when the full-screen preference is set: content is laid out behind
     * the hidden status bar, and with immersive sticky a swipe shows the bars only briefly.
     */
    private val fullScreenFlags = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)


    /**
     * Asks before leaving. Only Ok calls finish; Cancel's null listener just dismisses the dialog
     * and the activity stays.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.title_close_app)
        builder.setMessage(R.string.message_close_app)
        builder.setPositiveButton("Ok", DialogInterface.OnClickListener { _, _ -> finish() })
        builder.setNegativeButton("Cancel", null)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * mAdViewManager is assigned before the restore and intent branch, which may return early,
     * because onResume reads it on every path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // A separate preferences file records that defaults were written. Defaults from
        // R.xml.preferences are therefore applied once, and later user changes are not
        // overwritten.
        // 適用します。既に適用された場合はスキップされます。
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)

        findViewById<FABsMenu>(R.id.fabsMenu).let { fabsMenu ->

            fabsMenu.setMenuListener(object : FABsMenuListener() {

                // Each time the menu calls a, the remove-ad button state is chosen from the ad
                // manager: ad-free calls p(), a visible banner calls r(), and a hidden banner
                // compares the end time stored under "t" in the "ad" preferences with the current
                // time.
                override fun a(menu: FABsMenu) {
                    super.a(menu)

                    // 広告フリー？
                    val adManager = mAdViewManager
                    if (adManager.isAdFree) {
                        findViewById<TitleFAB>(R.id.fabRemoveAd).p()
                    }
                    else if (!adManager.isBannerHidden) {
                        findViewById<TitleFAB>(R.id.fabRemoveAd).r()
                    }
                    else {
                        val ctx: Context = this@MainActivity
                        val sPref = ctx.getSharedPreferences("ad", Context.MODE_PRIVATE)
                        val endTime = sPref.getLong("t", 0L)
                        Log.d("AdViewManager", "t:$endTime d:${Date().time}")
                        // A past end time gives a negative difference and r(); for example t =
                        // 5000 and now = 6000 gives -1000. A missing key reads as 0, so it also
                        // takes r(). A future time calls p(), as in the ad-free case.
                        if (endTime - Date().time < 0L) {
                            findViewById<TitleFAB>(R.id.fabRemoveAd).r()
                        } else {
                            findViewById<TitleFAB>(R.id.fabRemoveAd).p()
                        }
                    }
                }
            })
        }
        // end menu

        // 広告削除
        findViewById<TitleFAB>(R.id.fabRemoveAd).setOnClickListener {
            // Collapses the menu first, the same a(false) call that each menu button makes.
            findViewById<FABsMenu>(R.id.fabsMenu).a(false)

            val ctx = this@MainActivity

            // A local BillingManager is built on each click and hides the field of the same name;
            // the purchase button in the dialog below uses this one.
            val billingManager = BillingManager(ctx, AdRemoveListener(ctx))
            billingManager.connect("ad_remove_item", false)

            val adManager = mAdViewManager
            // With an empty reward ad unit id, nothing happens after the billing connection and no
            // dialog is shown.
            if (adManager.rewardAdId.isNotEmpty()) {

                // The holder is kept on the ad manager, and that ad manager is also passed to the
                // confirm listener.
                adManager.adState = RewardAdHolder(ctx, adManager.rewardAdId)

                val builder = AlertDialog.Builder(ctx)
                builder.setTitle(R.string.title_remove_ad)
                builder.setMessage(R.string.msg_remove_ad_purchase)
                builder.setNegativeButton("NO", AdCancelClickListener)
                builder.setOnCancelListener(AdDismissListener)

                builder.setPositiveButton(ctx.getText(R.string.btn_movie), AdRewardConfirmListener(adManager, ctx))
                builder.setNeutralButton(ctx.getText(R.string.btn_purchase), BillingFlowListener(billingManager, ctx))

                val dlg = builder.create()
                dlg.show()

                // The button only exists after show(). It starts disabled so it cannot be pressed
                // before an ad has loaded.
                val btn = dlg.getButton(DialogInterface.BUTTON_POSITIVE)
                btn.isEnabled = false

                adManager.adState?.let { holder ->
                    // load a rewarded ad; the positive button is enabled once it is loaded
                    val loaded = PositiveButtonEnabler(dlg)
                    // Clears any earlier ad on the holder before the new request, so an old ad is
                    // not left in place while this load runs.
                    holder.rewardedAd = null
                    val context = holder.activity
                    val adUnitId = holder.adUnitId
                    val requestBuilder = i1()
                    requestBuilder.d.add("YOUR_TEST_DEVICE_ID")
                    val request = j1(requestBuilder)
                    val callback = RewardAdLoadListener(holder, loaded)
                    m.h(context, "Context cannot be null.")
                    m.h(adUnitId, "AdUnitId cannot be null.")
                    m.h(callback, "LoadCallback cannot be null.")
                    // The request uses the holder's activity and ad unit id, and its result goes
                    // to RewardAdLoadListener, which holds both the holder and the button enabler.
                    val rewardedAd = kj(context, adUnitId)
                    try {
                        val service = rewardedAd.a_5
                        // With a null service no request is sent, so this code never reaches the
                        // callback and the button stays disabled.
                        if (service != null) {
                            service.C2(ls2.a_5.a(rewardedAd.b, request), oj(callback, rewardedAd))
                        }
                    } catch (e: RemoteException) {
                        // A RemoteException from the request is logged and swallowed, and the
                        // dialog stays open.
                        a_2.B2("#007 Could not call remote method.", e)
                    }
                }
            }
        }

        // CAD File Open
        findViewById<TitleFAB>(R.id.fabOpen).setOnClickListener {
            findViewById<FABsMenu>(R.id.fabsMenu).a(false)

            openFilePicker()
        }


        // CADレイヤ
        findViewById<TitleFAB>(R.id.fabLayer).setOnClickListener {
            findViewById<FABsMenu>(R.id.fabsMenu).a(false)
            document.viewport.openLayerSettings(this)
        }


        // 設定
        findViewById<TitleFAB>(R.id.fabSetting).setOnClickListener {
            findViewById<FABsMenu>(R.id.fabsMenu).a(false)
            startActivity(Intent(this, SettingActivity::class.java))
        }

        // 計測
        findViewById<TitleFAB>(R.id.fabMeasure).setOnClickListener {
            findViewById<FABsMenu>(R.id.fabsMenu).a(false)
            // Toggles measurement. A null line gets a fresh MeasureLine with its handles placed;
            // an existing line is cleared the same way the close button clears it.
            if (document.measureLine == null) {
                document.measureLine = MeasureLine()
                findViewById<CadView>(R.id.cadView).placeHandles()
                findViewById<CadView>(R.id.cadView).invalidate()
            } else {
                clearMeasurement()
            }
        }

        // 計測情報非表示
        findViewById<ImageView>(R.id.btnCloseInfo).setOnClickListener {
            clearMeasurement()
        }


        // スナップモード
        findViewById<Switch>(R.id.swSnap).setOnCheckedChangeListener { _, isChecked ->
            findViewById<CadView>(R.id.cadView).snapMode = isChecked
        }

        findViewById<ImageView>(R.id.btnSnapMenu).setOnClickListener {

            // Item order must match the bits read below: item 0 is bit 1, item 1 is bit 2 and item
            // 2 is bit 0x80.
            val items = arrayOf(getString(R.string.item_snap_point), getString(R.string.item_snap_center), getString(R.string.item_snap_online))

            // Each checkbox starts from its bit in snapFlag; with the default 131 (0x83 = 0x80 | 2
            // | 1) all three start checked. MultiChoiceListener and SnapFlagClickListener get the
            // same array, so ticks made in the dialog reach the OK handler.
            val flags = booleanArrayOf(
                    0 != (findViewById<CadView>(R.id.cadView).snapFlag and 1),
                    0 != (findViewById<CadView>(R.id.cadView).snapFlag and 2),
                    0 != (findViewById<CadView>(R.id.cadView).snapFlag and 0x80))

            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.title_snap_dialog)
            builder.setMultiChoiceItems(items, flags, MultiChoiceListener(flags))
            builder.setPositiveButton("OK", SnapFlagClickListener(this, flags))
            builder.setNegativeButton("Cancel", null)
            val dialog = builder.create()
            dialog.show()
        }


        // permission
        val permissions = PermissionConstants.readStoragePermissions
        // Stops at the first applicable permission that is not granted. A RuntimeException from
        // the check counts as not granted, and 0 is PackageManager.PERMISSION_GRANTED.
        var allGranted = true
        for (permission in permissions) {
            // permissions newer than the running SDK are not checked
            val minSdk = f.a.a_2.a.getOrDefault(permission, null)
            // A permission missing from the lookup (null) is always checked. One whose minimum is
            // above SDK_INT is skipped and cannot force a request.
            if (minSdk == null || Build.VERSION.SDK_INT >= minSdk) {
                val granted = try {
                    ContextCompat.checkSelfPermission(this, permission) == 0
                } catch (e: RuntimeException) {
                    false
                }
                if (!granted) {
                    allGranted = false
                    break
                }
            }
        }
        if (!allGranted) {
            // Requests with code 0 so that onRequestPermissionsResult handles the answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                validateRequestPermissionsRequestCode(0)
                requestPermissions(permissions, 0)
            } else {
                Handler(Looper.getMainLooper()).post(c.i.b.a_2(permissions, this, 0))
            }
        }

        // ad view
        mAdViewManager = AdViewManager(this, findViewById(R.id.adContainerView), "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2")

        // The view calls this with the measure text and whether a measurement is active; the info
        // panel is shown only while one is.
        findViewById<CadView>(R.id.cadView).onMeasureLength = { info, isMeasure ->
            findViewById<TextView>(R.id.infoView).text = info
            findViewById<LinearLayout>(R.id.measureInfo).visibility = if (isMeasure) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.infoView).text = info
        }

        // restore saved data
        if (savedInstanceState != null) {
            // The keys match onSaveInstanceState. Scale 1 and zero offsets apply when a key is
            // missing.
            val uri = savedInstanceState.getParcelable<Uri>("uri")
            val scale = savedInstanceState.getFloat("scale", 1.0f)
            val tx = savedInstanceState.getFloat("translate_x", 0f)
            val ty = savedInstanceState.getFloat("translate_y", 0f)

            findViewById<CadView>(R.id.cadView).snapMode = savedInstanceState.getBoolean("snap_mode", false)
            findViewById<Switch>(R.id.swSnap).isChecked = findViewById<CadView>(R.id.cadView).snapMode

            // With no uri nothing is reloaded, and the code falls through to attach the empty
            // document.
            if (uri != null) {
                // loadDocument runs before the scale, offsets and measure line are set. It
                // replaces document, so a measure line set before it would sit on the discarded
                // document.
                loadDocument(uri)
                findViewById<CadView>(R.id.cadView).scale = scale
                findViewById<CadView>(R.id.cadView).translatePoint.x = tx
                findViewById<CadView>(R.id.cadView).translatePoint.y = ty

                // measurement
                if (savedInstanceState.getInt("ms", 0) != 0) {
                    // These point defaults apply only if "ms" is nonzero but a coordinate key is
                    // missing.
                    val p1x = savedInstanceState.getDouble("mp1_x", -100.0)
                    val p1y = savedInstanceState.getDouble("mp1_y", 100.0)
                    val p2x = savedInstanceState.getDouble("mp2_x", 100.0)
                    val p2y = savedInstanceState.getDouble("mp2_y", 100.0)
                    document.measureLine = MeasureLine()
                    document.measureLine!!.start = Point2D(p1x, p1y)
                    document.measureLine!!.end = Point2D(p2x, p2y)
                }


                findViewById<CadView>(R.id.cadView).invalidate()
                return
            }
        }
        // not restore data & get intent data
        else {
            // Without saved state, only an ACTION_VIEW intent carrying a uri loads a file and
            // returns. Any other action, or a null uri, falls through to show the empty document.
            when (val action = intent.action) {
                Intent.ACTION_VIEW -> {
                    intent.data?.let { uri ->
                        Log.d("uri", uri.toString())

                        loadDocument(uri)
                        return
                    } ?: Log.d("uri", "null")
                }
                else -> {
                    Log.d("uri", "???")
                }
            }
        }

        findViewById<CadView>(R.id.cadView).setDocument(document)
        findViewById<CadView>(R.id.cadView).invalidate()

        // Only "ad_remove_item" saves the purchase as true, and any other sku saves false. The
        // banner is refreshed either way.
        billingManager = BillingManager(this, object : BillingManager.PurchaseCallback {

            override fun onSkuPurchased(sku: String) {
                if (sku != "ad_remove_item")
                    AdViewManager.savePurchase(this@MainActivity, false)
                else
                    AdViewManager.savePurchase(this@MainActivity, true)
                mAdViewManager.showBanner(this@MainActivity)
            }
        })

        billingManager.connect("ad_remove_item", true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onDestroy() {
        h.b(this)
        super.onDestroy()
    }

    /**
     * Toolbar versions of the open and layer buttons. Unlike the floating-menu handlers, they do
     * not collapse the floating menu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_file_open -> {
                openFilePicker()
                true
            }
            R.id.action_layer -> {
                document.viewport.openLayerSettings(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    /**
     * Nothing extra is restored here: onCreate receives the same bundle and restores the document
     * there.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Full screen is applied again on each resume as well as on focus change. The banner is then
     * shown again, which needs the mAdViewManager set in onCreate.
     */
    override fun onResume() {
        super.onResume()
        applyFullScreen()
        mAdViewManager.showBanner(this)
    }

    /**
     * Writes everything needed to rebuild the view, under the same keys that onCreate reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("uri", document.uri)
        outState.putFloat("scale", findViewById<CadView>(R.id.cadView).scale)
        outState.putFloat("translate_x", findViewById<CadView>(R.id.cadView).translatePoint.x)
        outState.putFloat("translate_y", findViewById<CadView>(R.id.cadView).translatePoint.y)

        outState.putBoolean("snap_mode", findViewById<CadView>(R.id.cadView).snapMode)

        // The "ms" flag tells onCreate whether the four coordinates exist; 0 means there is no
        // measure line.
        if (document.measureLine == null) {
            outState.putInt("ms", 0)
        } else {
            outState.putInt("ms", 1)
            outState.putDouble("mp1_x", document.measureLine!!.start.x)
            outState.putDouble("mp1_y", document.measureLine!!.start.y)
            outState.putDouble("mp2_x", document.measureLine!!.end.x)
            outState.putDouble("mp2_y", document.measureLine!!.end.y)
        }
    }

    /**
     * Runs on every start, so changes made in SettingActivity take effect when this screen comes
     * back. The values are set on the Viewport type, not on the document's viewport, so they do
     * not depend on which document is loaded.
     */
    override fun onStart() {
        super.onStart()

        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // Keys and fields pair as written. "scroll_use_bitmap" feeds Viewport.scrollUseBitmap,
        // which is also copied to the view's scrollUseBitmap below.
        Viewport.scrollUseBitmap = pref.getBoolean("scroll_use_bitmap", true)
        Viewport.monochrome = pref.getBoolean("draw_black_and_white", false)
        // Any value other than the three named ones, "normal" included, gives NORMAL.
        Viewport.lineWidth = when (pref.getString("draw_pen_width_option", "normal")!!) {
            "thin" -> Viewport.LineWidth.THIN
            "thick" -> Viewport.LineWidth.THICK
            "thinnest" -> Viewport.LineWidth.THINNEST
            else -> Viewport.LineWidth.NORMAL
        }
        Viewport.invertNearBackground = pref.getBoolean("draw_invert_color", true)
        Viewport.zoomWithVolumeKey = pref.getBoolean("zoom_with_volume_key", false)

        Viewport.hideAuxiliaryLines = pref.getBoolean("not_draw_additional_line", false)
        Viewport.charsetName = pref.getString("dxf_encoding", "Shift_JIS")!!
        Viewport.useCustomBackground = pref.getBoolean("specify_background_color", false)
        Viewport.customBackgroundColor = pref.getInt("background_color", Color.WHITE)
        Viewport.grayOutsidePaper = pref.getBoolean("draw_out_of_paper_gray", true)

        // The default 131 is 0x83, that is bits 1, 2 and 0x80, the three bits the snap dialog
        // reads.
        findViewById<CadView>(R.id.cadView).snapFlag = pref.getInt("snap_flag", 131)
        findViewById<CadView>(R.id.cadView).mTouchCursorDistance = pref.getInt("touch_cursor_distance", 40)
        findViewById<CadView>(R.id.cadView).scrollUseBitmap = Viewport.scrollUseBitmap
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Log.w(MainActivity::class.java.simpleName, "onWindowFocusChanged")
        super.onWindowFocusChanged(hasFocus)
        applyFullScreen()
    }

    /**
     * Starts from SYSTEM_UI_FLAG_VISIBLE (0), so turning the preference off clears any full-screen
     * flags set earlier. The preference is read again on every call.
     */
    private fun applyFullScreen() {
        var options = View.SYSTEM_UI_FLAG_VISIBLE

        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        if (sp.getBoolean("full_screen_mode", false)) {
            options = fullScreenFlags
        }

        window.decorView.systemUiVisibility = options
    }


    /**
     * Shared by the measure button's second press and the close button. placeHandles runs after
     * the line is set to null, so the handles follow the new state.
     */
    private fun clearMeasurement() {
        document.measureLine = null
        findViewById<CadView>(R.id.cadView).placeHandles()
        findViewById<CadView>(R.id.cadView).invalidate()
    }


    /**
     * Opens in the last used folder if it still exists; otherwise the picker keeps its own
     * starting folder.
     */
    private fun openFilePicker() {

        val picker = FileChooser.ChooserDialog(this)

        val sPref = PreferenceManager.getDefaultSharedPreferences(this)
        val curPath = sPref.getString("current_path", Environment.getExternalStorageDirectory().path)!!

        if (File(curPath).exists()) {
            picker.currentPath = curPath
            picker.refresh()
        }

        picker.fileIcon = getDrawable(R.drawable.ic_file)
        picker.folderIcon = getDrawable(R.drawable.ic_folder)
        // The case-insensitive pattern needs at least one character before the extension:
        // "PLAN.JWW" passes, but ".dxf" alone does not.
        picker.fileFilter = FileChooser.RegexFilter(picker, "(?i:.+\\.(jww|jwc|dxf))")
        picker.onFileSelectedListener = object : FileChooser.ChooserDialog.OnFileSelectedListener {
            override fun onFileSelected(s: String?) {
                // The picker's current folder, not the file path, is saved for next time, and only
                // when a file was actually chosen.
                if (s != null) {
                    val sef = sPref.edit()
                    sef.putString("current_path", picker.currentPath)
                    sef.apply()

                    loadDocument(Uri.fromFile(File(s)))
                }
            }
        }

        picker.show()
    }

    /**
     * Each call builds a fresh CadDocument. Anything held by the previous document, including
     * document.measureLine, is left behind.
     */
    private fun loadDocument(uri: Uri) {
        document = CadDocument(this, uri)

        // The task gets the new document and reports through DocumentLoadListener, which holds
        // this activity.
        CadLoadTask(document).let { task ->
            task.listener = DocumentLoadListener(this)
            task.execute()
        }
    }


}
