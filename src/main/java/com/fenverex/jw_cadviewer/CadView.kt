/*
 * Renders a CadDocument in a zoomable view and lets the user drag the two endpoints of a measuring
 * line, optionally snapping them to shape points. A GestureController owns the zoom/pan state and
 * a list of layer bitmaps. It calls back into drawLayer: layer 0 draws the paper and shapes, and
 * layer 1 draws the measuring line with its handles. onDraw either replays the cached bitmaps
 * during a gesture or re-renders every layer with the current offset and scale. onTouch grabs a
 * handle when a single finger lands on one, and passes every other touch to the zoom/pan
 * detectors.
 */
package com.fenverex.jw_cadviewer

import app.drawing.BitmapShape
import app.drawing.BoundingBox
import app.drawing.CadDocument
import app.drawing.Figure
import app.drawing.GestureController
import app.drawing.MeasureLine
import app.drawing.Point2D
import app.drawing.Viewport

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import kotlin.math.abs

class CadView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0), View.OnTouchListener, GestureController.OnDrawListener {
    var scale : Float
        get() = zoomPanHelper.scale   // 줌된 scale
        set(value) { zoomPanHelper.scale = value }

    var scrollUseBitmap : Boolean
        get() = zoomPanHelper.scrollUseBitmap
        set(value) { zoomPanHelper.scrollUseBitmap = value }

    var translatePoint : PointF
        get() = zoomPanHelper.offset // 줌 없는 오프셋
        set(value) { zoomPanHelper.offset = value }

    /**
     * Assigning this directly skips the measure-text reset and zoom refit that setDocument
     * performs.
     */
    var mDocument : CadDocument? = null

    /**
     * Clears the measurement text and fits the zoom to the paper. It then clears zoomFitted so the
     * next non-zero onSizeChanged fits again once the view has a real size.
     */
    fun setDocument(doc: CadDocument) {
        mDocument = doc
        onMeasureLength?.invoke("", false)
        updateDocumentSize()
        zoomFitted = false
    }
    private var zoomFitted = false

    /**
     * This view is both the host and the OnDrawListener, so the controller's listener.drawLayer
     * calls land in drawLayer below.
     */
    private val zoomPanHelper=GestureController(this, this)


    init {
        setOnTouchListener(this)
    }
    /**
     * One Paint is shared by both layers and every shape, so each drawing step sets the colour,
     * style and stroke width it relies on.
     */
    var paint = Paint()
    /**
     * Empty hook called after each shape is drawn on layer 0.
     */
    fun onEntityDrawn(s: Figure, info: Viewport) {

    }
    /**
     * Draws into a layer canvas that onDraw has already translated by the pan offset and scaled by
     * the zoom, so coordinates here are unzoomed screen pixels.
     */
    override fun drawLayer(drawerCanvas: Canvas, index: Int) {
        val doc = mDocument ?: return
        when( index) {
            0 -> {

                // Layer 0 is skipped while a handle is dragged, so its bitmap keeps the last
                // rendered document and only the overlay layer changes.
                val info = doc.viewport
                // First let's draw world coordinate screen
                if (mTouchHandle < 0) {
                    drawerCanvas.save()
                    // Fills the whole layer first, so anything outside the paper shows either
                    // light gray or the background colour.
                    if (Viewport.grayOutsidePaper) {
                        drawerCanvas.drawColor(Color.LTGRAY)
                    } else {
                        drawerCanvas.drawColor(info.backgroundColor)
                    }

                    // The paper spans world (0,0) to paperSize; its pixel corners are filled with
                    // the background colour.
                    paint.setColor(info.backgroundColor)
                    val size = info.paperSize
                    val csp1 = Point2D(0.0,0.0)
                    val csp2 = Point2D(size.width,size.height)
                    val p1: PointF = info.toPixels(csp1)
                    val p2: PointF = info.toPixels(csp2)
                    paint.setStyle(Paint.Style.FILL)
                    drawerCanvas.drawRect(p1.x, p1.y, p2.x, p2.y, paint)
                    // The clip bounds are in the translated and scaled canvas space, so converting
                    // both corners back to world and normalizing gives the visible world rectangle
                    // stored as viewBounds.
                    val rc = drawerCanvas.getClipBounds()
                    var p1X : Int = rc.left
                    var p2X : Int = rc.right
                    var p1Y : Int = rc.top
                    var p2Y : Int = rc.bottom

                    val dp1 = PointF(p1X.toFloat(),p1Y.toFloat())

                    val dp2 = PointF(p2X.toFloat(),p2Y.toFloat())

                    val p1f: Point2D = info.toWorld(dp1)
                    val p2f: Point2D = info.toWorld(dp2)

                    var bb  = BoundingBox(p1f, p2f)
                    bb.normalize()
                    info.viewBounds = bb

                    // Now draw all shapes
                    if (info.drawOrder != 0) {
                        // With drawOrder 2, filled shapes go under bitmaps; any other non-zero
                        // order puts bitmaps under filled shapes.
                        if (info.drawOrder == 2) {
                            for (s in doc.shapes.filledShapes) {
                                if (!info.acceptShape(s))
                                    continue
                                s.draw(drawerCanvas, paint, info)
                                onEntityDrawn(s, info)
                            }
                            for (s in doc.shapes.bitmaps) {
                                if (!info.acceptShape(s))
                                    continue
                                s.draw(drawerCanvas, paint, info)
                                onEntityDrawn(s, info)
                            }
                        } else {
                            for (s in doc.shapes.bitmaps) {
                                if (!info.acceptShape(s))
                                    continue
                                s.draw(drawerCanvas, paint, info)
                                onEntityDrawn(s, info)
                            }
                            for (s in doc.shapes.filledShapes) {
                                if (!info.acceptShape(s))
                                    continue
                                s.draw(drawerCanvas, paint, info)
                                onEntityDrawn(s, info)
                            }
                        }

                        // The remaining shapes, neither bitmaps nor filled, are drawn last, so
                        // they sit on top of both groups.
                        for (s in doc.shapes.shapes) {
                            if (!info.acceptShape(s))
                                continue
                            if (s is BitmapShape)
                                continue
                            if (s.hasFill())
                                continue

                            s.draw(drawerCanvas, paint, info)
                            onEntityDrawn(s, info)
                        }
                    } else {
                        // With drawOrder 0, every accepted shape is drawn in list order.
                        for (s in doc.shapes.shapes) {
                            if (!info.acceptShape(s))
                                continue
                            s.draw(drawerCanvas, paint, info)
                            onEntityDrawn(s, info)
                        }
                    }

                    drawerCanvas.restore()
                }
            }
            1 -> {
                // The overlay is cleared before the null check, so a removed measuring line leaves
                // nothing behind.
                drawerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                val drawing = doc.measureLine ?: return
                val info = doc.viewport

                // Measuring line first, then its two handles
                drawerCanvas.save()

                paint.setColor(Color.RED)
                drawing.draw(drawerCanvas, paint, info)
                drawerCanvas.restore()
                for (i in 0..1) {
                    val pt: Point2D = drawing.pointAt(i)!!
                    val sp: PointF = info.toScreen(pt)
                    drawerCanvas.save()
                    // Undoes the zoom around the endpoint so the handle keeps a fixed on-screen
                    // size at any zoom.
                    val scale = 1.0f / this.scale
                    drawerCanvas.scale(scale, scale, sp.x, sp.y)
                    val rc = getHandleRect(sp)
                    // Outlines the handle rectangle below the point, with a spike from the top
                    // edge up to the point itself. It is filled blue, then stroked black.
                    val tri = Path()
                    tri.moveTo(rc.left, rc.top)
                    tri.lineTo(rc.centerX() - 8, rc.top)
                    tri.lineTo(sp.x, sp.y)
                    tri.lineTo(rc.centerX() + 8, rc.top)
                    tri.lineTo(rc.right, rc.top)
                    tri.lineTo(rc.right, rc.bottom)
                    tri.lineTo(rc.left, rc.bottom)
                    tri.lineTo(rc.left, rc.top)
                    paint.setStyle(Paint.Style.FILL)
                    paint.setColor(Color.BLUE)
                    drawerCanvas.drawPath(tri, paint)
                    paint.setStyle(Paint.Style.STROKE)
                    paint.setColor(Color.BLACK)
                    drawerCanvas.drawPath(tri, paint)
                    tri.reset()
                    // Crosshair circle at the point, stroked white at width 2 and then at width 1
                    // in red (snapped) or black, giving a contrasting outline.
                    tri.addCircle(sp.x, sp.y, handlePointRadius, Path.Direction.CW)
                    tri.moveTo(sp.x - handlePointRadius, sp.y)
                    tri.lineTo(sp.x + handlePointRadius, sp.y)
                    tri.moveTo(sp.x, sp.y - handlePointRadius)
                    tri.lineTo(sp.x, sp.y + handlePointRadius)
                    paint.setColor(Color.WHITE)
                    paint.setStrokeWidth(2.0f)
                    drawerCanvas.drawPath(tri, paint)

                    paint.setColor(if (mSnapped[i]) Color.RED else Color.BLACK)
                    paint.setStrokeWidth(1.0f)
                    drawerCanvas.drawPath(tri, paint)
                    drawerCanvas.restore()
                }

                val onMeasureLength = this.onMeasureLength
                if (onMeasureLength != null) {
                    // The difference is divided by the viewport scale; for example, endpoints 30
                    // and 40 apart in x and y at scale 10 report X=3.00 Y=4.00.
                    val scale = info.getScale()
                    val pt1 = drawing.pointAt(0)!!
                    val pt2 = drawing.pointAt(1)!!
                    val dxy = pt1.minus(pt2)
                    val dx = abs(dxy.x) / scale
                    val dy = abs(dxy.y) / scale
                    val dl = dxy.length() / scale
                    val info = String.format("X=%.2f Y=%.2f\nL=%.2f", dx, dy, dl)
                    onMeasureLength(info, true)
                }
            }
        }
    }

    // Fit the zoom to the paper size, or to the view when there is no document
    fun updateDocumentSize()
    {
        // With a document, the paper's far corner in pixels sets the initial scale; without one,
        // the view size is used.
        val doc=mDocument
        if(doc!=null){
            val vp=doc.viewport
            val pageSize=vp.paperSize
            val pageSizePx=vp.toPixels(Point2D(pageSize.width,pageSize.height))
            zoomPanHelper.initScale(pageSizePx.x,pageSizePx.y)
        }
        else{
            zoomPanHelper.initScale(width.toFloat(), height.toFloat())
        }

    }
    /**
     * The rectangle is handleSize wide, centred on p.x and starting mTouchCursorDistance below p;
     * for p=(100,200) it is (60,240)-(140,320).
     */
    fun getHandleRect(p: PointF): RectF {
        val halfHandle = handleSize / 2
        return RectF(p.x - halfHandle, p.y + mTouchCursorDistance, p.x + halfHandle, p.y + mTouchCursorDistance + handleSize)
    }

    fun placeHandles() {
        // Any missing document or measuring line clears the measurement text instead of placing
        // handles.
        val doc=mDocument?:run{
            onMeasureLength?.invoke("", false)
            return
        }
        val ms=doc.measureLine?:run{
            onMeasureLength?.invoke("", false)
            return
        }

        // Handles go at a quarter and three quarters of the width at mid-height; an 800x600 view
        // gives (200,300) and (600,300).
        val p0 = PointF(width /2f - width/4f, height/2f)
        val p1 = PointF(width /2f + width/4f, height/2f)

        moveHandle(doc,ms, 0, p0)
        moveHandle(doc,ms, 1, p1)
    }

    fun moveHandle(doc: CadDocument,ms: MeasureLine, index: Int, p: PointF) {
        // Inverts onDraw's transform by removing the pan offset and dividing by the zoom, then
        // converts to world coordinates.
        val p1 = PointF(p.x - zoomPanHelper.offset.x, p.y - zoomPanHelper.offset.y)
        val translated=PointF(p1.x / zoomPanHelper.scale, p1.y / zoomPanHelper.scale)
        var p2: Point2D = doc.viewport.toWorld(translated)
        if (snapMode) {
            // The snap radius shrinks as the zoom grows past 1: at zoom 4 it is 2 (squared 4), and
            // at zoom 0.5 it stays 8.
            val eps: Double = run {
                val z = zoomPanHelper.scale.toDouble()
                if (z > 1.0) 8.0 / z else 8.0
            }
            var best: Point2D? = null
            val bestFlag = snapFlag
            val eps2 = eps * eps
            // First pass: the first cached snap point whose flag shares a bit with snapFlag and
            // lies within eps wins, not the nearest one.
            outer@ for (s in doc.shapes.shapes) {
                if (!doc.viewport.acceptShape(s))
                    continue
                if (!s.getBounds().containsPoint(p2, eps))
                    continue
                // Snap points are computed once per shape and kept in snapPointCache for later
                // moves.
                if (s.snapPointCache == null)
                    s.snapPointCache = s.getSnapPoints()
                for (sp in s.snapPointCache!!) {
                    if ((sp.flag and bestFlag) == 0)
                        continue
                    val d = p2.minus(sp.point)
                    val dx = d.x
                    val dy = d.y
                    val dp = dx * dx + dy * dy
                    if (dp < eps2) {
                        best = sp.point
                        break@outer
                    }
                }
            }

            // 0x80: snap to the nearest point on a shape
            if (best == null && (bestFlag and 0x80) != 0) {
                // Second pass, only when nothing matched: asks each nearby shape for its own snap
                // point and takes the first within eps.
                outer2@ for (s in doc.shapes.shapes) {
                    if (!doc.viewport.acceptShape(s))
                        continue
                    if (!s.getBounds().containsPoint(p2, eps))
                        continue
                    val candidate = s.findSnapPoint(p2)
                    if (candidate != null) {
                        val d = p2.minus(candidate)
                        val dx = d.x
                        val dy = d.y
                        val dp = dx * dx + dy * dy
                        if (dp < eps2) {
                            best = candidate
                            break@outer2
                        }
                    }

                }
            }

            if (best != null)
                p2 = best

            // mSnapped records whether this endpoint snapped, which turns its crosshair red on
            // layer 1.
            when (index) {
                0 -> ms.start = p2
                1 -> ms.end = p2
            }
            mSnapped[index] = best != null

        } else {
            when (index) {
                0 -> ms.start = p2
                1 -> ms.end = p2
            }
            mSnapped[index] = false
        }

    }

    /**
     * Handle box size and crosshair radius in view pixels; the handle drawing and hit test both
     * use them.
     */
    val handleSize=80
    val handlePointRadius=20f
    /**
     * Zooms around the view centre.
     */
    fun zoomBy(scale: Float) {
        zoomPanHelper.scaleAt(scale, PointF(width * 0.5f, height * 0.5f))
    }

    /**
     * Draws the layers as bitmaps onto the view, either straight from the cache or after
     * re-rendering them.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.setAntiAlias(true)
        // 그릴 대상 판단
        val scratch= PointF(zoomPanHelper.scale, zoomPanHelper.scale)
        // 줌상태면 캐시 비트맵
        if(zoomPanHelper.scrollUseBitmap && zoomPanHelper.state==GestureController.GestureState.IN_ACTION){
            // During a gesture with bitmap scrolling, the cached bitmaps are only scaled by
            // pinchScale around lastFocus and shifted by scrollOffset; no layer is re-rendered.
            canvas.save()
            scratch.set(zoomPanHelper.pinchScale, zoomPanHelper.pinchScale)
            canvas.scale(scratch.x,scratch.y,zoomPanHelper.lastFocus.x,zoomPanHelper.lastFocus.y)
            scratch.set(zoomPanHelper.scrollOffset)
            // 오프셋
            canvas.translate(scratch.x,scratch.y)
            // Gray fills the areas that the shifted or shrunk bitmaps no longer cover.
            canvas.drawColor(Color.LTGRAY)
            for ( i in zoomPanHelper.screens){
                canvas.drawBitmap(i.bitmap!!,0f,0f,null)
            }
            canvas.restore()
        }
        // 줌하지 않은 상태라면 뷰포트+캔버스를 각자 그림
        else {
            // Otherwise each layer is re-rendered through drawLayer and then copied to the view.
            for ( index in zoomPanHelper.screens.indices){
                // Each layer is rendered with the pan offset applied before the zoom, matching the
                // inverse steps in moveHandle and onTouch.
                val i = zoomPanHelper.screens[index]
                val layerCanvas=i.canvas
                if(layerCanvas!=null){
                    layerCanvas.save()
                    scratch.set(zoomPanHelper.offset) // 줌후 오프셋
                    layerCanvas.translate(scratch.x,scratch.y)
                    // 캔버스 스케일링
                    scratch.set(zoomPanHelper.scale,zoomPanHelper.scale)
                    layerCanvas.scale(scratch.x,scratch.y)
                    zoomPanHelper.listener.drawLayer(layerCanvas,index)
                    canvas.drawBitmap(i.bitmap!!,0f,0f,null)
                    layerCanvas.restore()
                }
            }
        }
    }

    /**
     * Reallocates one view-sized ARGB bitmap and canvas per layer on every size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bitmap.createBitmap rejects zero dimensions, so zero sizes are skipped.
        if(w==0 || h==0)
            return

        with(zoomPanHelper)
        {
            for(i in this.screens.indices)
            {
                // 뷰포트 캔버스 초기화
                this.screens[i].bitmap= Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888)
                this.screens[i].canvas=android.graphics.Canvas(this.screens[i].bitmap!!)
            }
        }

        Log.d("onMeasure","w:${w} h:${h}")
        // The zoom is fitted only the first time after a document is set, so later resizes keep
        // the user's zoom.
        if(!zoomFitted)
        {
            // 사이즈 체크
            updateDocumentSize()
            zoomFitted = true
        }
    }
    // 이벤트 처리
    var mHitPoint = PointF()
    /**
     * mOrgPoint is the grabbed handle's endpoint and mHitPoint is the finger's down position, both
     * in view pixels.
     */
    var mOrgPoint = PointF()
    /**
     * Index of the handle being dragged, or -1 when none is dragged.
     */
    var mTouchHandle: Int = -1

    /**
     * Handle drags take priority; any event not used for a handle goes to the zoom/pan detectors,
     * and every event is consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val doc = mDocument
        val ms = doc?.measureLine
        if (doc != null && ms != null) {
            //액션이 시작된건지 판별
            if (mTouchHandle == -1) {
                if (event.pointerCount==1 && event.action == MotionEvent.ACTION_DOWN) {
                    //event target이 핸들이면 핸들처리한다.
                    for (i in 0..1) {
                        val pt = ms.pointAt(i)!!
                        val sp: PointF = doc.viewport.toScreen(pt)
                        // Maps the endpoint to view pixels with toScreen, then the zoom, then the
                        // offset, so the hit test matches where layer 1 drew the handle.
                        sp.x*=zoomPanHelper.scale
                        sp.y*=zoomPanHelper.scale
                        sp.x+=zoomPanHelper.offset.x
                        sp.y+=zoomPanHelper.offset.y
                        val rc = getHandleRect(sp)
                        if (rc.contains(event.x, event.y)) {
                            mTouchHandle = i
                            mOrgPoint = sp
                            mHitPoint = PointF(event.x, event.y)
                            return true
                        }
                    }
                }
            } else {
                //핸들처리중임
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // The endpoint moves by the finger's delta from its original position, so
                        // the point keeps its offset above the finger.
                        val delta = PointF(event.x - mHitPoint.x, event.y - mHitPoint.y)
                        val p0 = PointF(mOrgPoint.x + delta.x, mOrgPoint.y + delta.y)
                        moveHandle(doc,ms, mTouchHandle, p0)
                        invalidate()
                        return true
                    }
                    // Releasing or cancelling ends the drag, and layer 0 resumes rendering on the
                    // next draw.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mTouchHandle = -1
                        return true
                    }
                }
            }
        }
        // 핸들이 아니면 줌/스크롤 제스처 처리
        zoomPanHelper.touchMoved = false
        val isUp = event.action == MotionEvent.ACTION_UP
        if (event.action == MotionEvent.ACTION_DOWN)
            zoomPanHelper.touchMoved = false
        zoomPanHelper.scaleDetector.onTouchEvent(event)
        if (!zoomPanHelper.scaleDetector.isInProgress) {
            // Every event, finger-up included, goes to the detector so fling and tap-up are recognised.
            zoomPanHelper.gestureDetector.onTouchEvent(event)
            // When a gesture ends, invalidating makes onDraw re-render the layers instead of
            // replaying the scaled cache.
            if (isUp) {
                if (zoomPanHelper.state == GestureController.GestureState.IN_ACTION)
                    zoomPanHelper.view.invalidate()
                zoomPanHelper.state = GestureController.GestureState.NONE
            }
        }
        return true
    }

    // Handle editor settings
    var mSnapped = arrayOf(false, false)
    /**
     * When false, moveHandle places endpoints exactly where they are dragged and marks them
     * unsnapped.
     */
    var snapMode = false

    /**
     * Receives the formatted measurement text and true when it is shown, or an empty string and
     * false when it is cleared.
     */
    var onMeasureLength: ((String,Boolean) -> Unit)? = null
    var mTouchCursorDistance=40
    /**
     * Bitmask matched against each snap point's flag; bit 0x80 also enables the
     * nearest-point-on-shape pass.
     */
    var snapFlag=1
}
