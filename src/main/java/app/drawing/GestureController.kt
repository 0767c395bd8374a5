/*
 * Turns touch gestures on a view into a pan offset and a zoom scale, and invalidates the view
 * after each change so its drawing can use them. A screen position is the content position times
 * scale plus offset, and scaleAt keeps this mapping fixed at the pinch focus. Scrolls move offset
 * directly. Pinches pan by the movement of the focus and either zoom on every step or, with
 * scrollUseBitmap set, collect the factors in pinchScale and apply them once in onScaleEnd. state
 * moves from NONE to IN_ACTION on the first scroll or pinch, and to SCALE_END when a pinch ends.
 */
package app.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.min

class GestureController(mView: View, mGestureListener: OnDrawListener) : GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    interface OnDrawListener {
        fun drawLayer(c: Canvas, displayIndex: Int)
    }

    internal val view: View
    internal val listener: OnDrawListener

    internal val gestureDetector: GestureDetector
    internal val scaleDetector: ScaleGestureDetector

    enum class GestureState { NONE, IN_ACTION, SCALE_END }

    /**
     * Only onScroll reads this, and it clears scrollOffset only while the state is NONE.
     */
    var state = GestureState.NONE
    /**
     * Product of the scale factors seen in the current pinch. onDown and onScaleBegin reset it to
     * 1.
     */
    internal var pinchScale = 1.0f
    internal var lastFocus = PointF(0.0f, 0.0f)
    /**
     * Pan built up during the current gesture, updated alongside offset.
     */
    internal var scrollOffset = PointF(0.0f, 0.0f)

    var scale = 1f
    var offset = PointF(0f, 0f)

    var scrollUseBitmap = false
    var touchMoved = false

    init {
        view = mView
        gestureDetector = GestureDetector(view.context, this)
        scaleDetector = ScaleGestureDetector(view.context, this)
        listener = mGestureListener
    }

    /**
     * Fits content of size w by h inside the view and centres it. For a 1000x500 view and 2000x500
     * content, scale = min(0.5, 1) = 0.5, cx = 0 and cy = (250 - 500)/2 = -125, so offset becomes
     * (0, 125).
     */
    fun initScale(w: Float, h: Float) {
        scale = min(view.width / w, view.height / h)
        val cx = (scale * w - view.width) * 0.5f
        val cy = (scale * h - view.height) * 0.5f
        Log.d("GestureController", "initScale w:"+view+".width  h:"+view+".height  sc:" +scale)
        offset= PointF(-cx, -cy)
    }

    /**
     * Keeps center fixed on screen. From scale 1 and offset (0,0), a factor of 2 at (100,50) gives
     * scale 2 and offset (-100,-50), and content point (100,50) still maps to 100*2 - 100 = 100.
     */
    fun scaleAt(sc: Float, center: PointF) {
        scale *= sc
        offset.x = center.x + sc * (offset.x - center.x)
        offset.y = center.y + sc * (offset.y - center.y)
        view.invalidate()
    }

    ///////  Gestures  //////////////////////////////////////////

    override fun onDown(evt: MotionEvent): Boolean {
        Log.d("GestureController", "onDown")
        pinchScale = 1.0f
        return false
    }

    override fun onShowPress(evt: MotionEvent) {
        Log.d("GestureController", "onShowPress")
    }

    override fun onSingleTapUp(evt: MotionEvent): Boolean {
        Log.d("GestureController", "onSingleTapUp")
        return false
    }

    override fun onScroll(e1: MotionEvent?, evt: MotionEvent, dx: Float, dy: Float): Boolean {
        Log.d("GestureController", "onScroll")
        if (state == GestureState.NONE) { // startScroll
            state = GestureState.IN_ACTION
            scrollOffset = PointF(0.0f, 0.0f)
        }
        // dx and dy are the previous position minus the current one, so subtracting them moves the
        // content with the finger.
        scrollOffset.offset(-dx, -dy)
        //  Drag image
        offset.offset(-dx , -dy )
        view.invalidate()
        return true
    }

    override fun onLongPress(evt: MotionEvent) {
        Log.d("GestureController", "onLongPress")
    }

    override fun onFling(e1: MotionEvent?, evt: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        Log.d("GestureController", "onFling")
        return false
    }

    ///////  ScaleGestures  //////////////////////////////////////////

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        if (detector == null) {
            return false
        }
        state = GestureState.IN_ACTION
        pinchScale = 1.0f
        lastFocus = PointF(detector.focusX, detector.focusY)
        scrollOffset.x = 0.0f
        scrollOffset.y = 0.0f
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        if (detector == null) {
            return
        }
        // Applies the product of every factor from this pinch, once, at the last focus. Without
        // scrollUseBitmap, onScale has already applied each factor.
        if (scrollUseBitmap) {
            scaleAt(pinchScale, PointF(lastFocus.x, lastFocus.y))
        }
        state = GestureState.SCALE_END
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (detector == null) {
            return false
        }
        // Follows the focus point, so a two-finger drag pans the content while it zooms.
        scrollOffset.x += detector.focusX - lastFocus.x
        scrollOffset.y += detector.focusY - lastFocus.y
        offset.x += detector.focusX - lastFocus.x
        offset.y += detector.focusY - lastFocus.y
        lastFocus = PointF(detector.focusX, detector.focusY)
        // Factors of 1.1 and then 1.2 leave pinchScale at 1.32.
        pinchScale *= detector.scaleFactor

        // With scrollUseBitmap, zooming is deferred to onScaleEnd and only the pan is redrawn here.
        if (scrollUseBitmap) {
            view.invalidate()
        } else {
            scaleAt(detector.scaleFactor, PointF(detector.focusX, detector.focusY))
        }
        return true
    }

    data class Screen(var bitmap: Bitmap? = null,
                      var canvas: Canvas? = null)
    internal val screens = arrayOf(Screen(), Screen())

}
