/*
 * Loads a CAD drawing from the document's URI on a background thread and fills the document with
 * its viewport, shapes and blocks. The format is chosen by the file name's extension: jww goes
 * through a sequence of archive readers, jwc goes to CadLoader, and dxf is parsed here by walking
 * group-code/value tags with DxfParser. The DXF walk moves section by section, storing layers,
 * line types and scale from TABLES, block definitions from BLOCKS and shapes from ENTITIES, then
 * centres the shapes on the drawing extents. Errors are reported as toasts posted to the main
 * thread, and the AsyncTask lifecycle hooks forward start, finish, progress and cancel to an
 * optional listener.
 */
package app.drawing

import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import app.dxf.DxfLayer
import app.dxf.DxfViewport
import app.dxf.DxfParser
import app.dxf.DxfValue
import com.fenverex.jw_cadviewer.CData
import com.fenverex.jw_cadviewer.JWWBlockData
import com.fenverex.jw_cadviewer.JWWData
import com.fenverex.jw_cadviewer.MfcArchive
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader
import kotlin.math.max
import kotlin.math.min

/**
 * AsyncTask with no parameters, Int progress values and a Boolean result; doInBackground runs off
 * the main thread, while the other overridden hooks run on the main thread, as AsyncTask defines.
 */
class CadLoadTask(val doc: CadDocument) : AsyncTask<Void, Int, Boolean>() {

    /**
     * Receives the task's lifecycle events; every call comes from an AsyncTask main-thread hook
     * below.
     */
    interface ProgressListener {
        fun onStart()
        fun onFinish()
        fun onProgress(progress: Int)
        fun onCancel()
    }

    /**
     * Optional; when it is null, the lifecycle hooks do nothing beyond their super calls.
     */
    var listener: ProgressListener? = null

    /**
     * Returns false when there is no URI, no file name can be found, or the extension is not jww,
     * jwc or dxf; for those three formats it returns true even when opening or reading failed,
     * because those failures are only reported by toast.
     */
    override fun doInBackground(vararg params: Void?): Boolean? {
        //ファイル形式を判断
        var ext = ""
        //パスを取得
        // Without a URI there is nothing to open.
        val uri = doc.uri ?: return false;
        // Holds a name or path used only for its extension; it may be a full path from MediaStore
        // or just a display name.
        var filePath:String? = null;

        // Only the file and content schemes are handled; any other scheme leaves filePath null, so
        // the method returns false below.
        when (uri.scheme) {
            "file" -> {
                val path = uri.path
                if (path != null) {
                    filePath = File(path).name
                }
            };

            // ContentProvider
            "content" -> {
                // Any Throwable thrown by the query or cursor reads lands in the catch below,
                // which falls back to the last segment of the URI path.
                try {
                    // MediaStoreからファイルパスを取得する
                    val mediaStoreColumns = arrayOf(
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.TITLE,
                        MediaStore.MediaColumns.MIME_TYPE
                    )
                    val contentResolver = doc.context.contentResolver
                    // The query may return null, and then `use` is skipped and filePath stays
                    // null; the cursor is closed by `use` even if a read throws.
                    val cursor = contentResolver.query(uri, mediaStoreColumns, null, null, null)
                    cursor?.use {
                        if (it.moveToFirst()) {
                            var idx = 0

                            // MediaStore.MediaColumns.DATAが取得できる場合はこちらを優先する。
                            idx = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                            if (idx >= 0) {
                                filePath = it.getString(idx)
                            }

                            // MediaStore.MediaColumns.DATAが取得できない場合はMediaStore.MediaColumns.DISPLAY_NAME
                            if (filePath == null) {
                                idx = it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                                if (idx >= 0) {
                                    filePath = it.getString(idx)
                                }

                                // MediaStore.MediaColumns.DISPLAY_NAMEが取得できない場合はMediaStore.MediaColumns.TITLE
                                if (filePath == null) {
                                    // Unlike the two lookups above, this one throws when the TITLE
                                    // column is absent, and that exception sends control to the
                                    // URI-path fallback.
                                    idx = it.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)
                                    filePath = it.getString(idx);
                                }
                            }
                        }
                    }
                } catch (ex: Throwable) {
                    //取得に失敗したらuriのパスからファイル名を取得する。
                    val path = uri.path
                    // The fallback is reached only after an exception, so a query that succeeds
                    // but yields no name still leaves filePath null.
                    if (path != null) {
                        filePath = File(path).name
                    } else {
                        filePath = null
                    }
                }
            }
        }

        // No usable name means the format cannot be chosen, so nothing is loaded.
        if (filePath == null) return false

        // extension is the text after the last dot, lowercased so matching ignores case:
        // "Plan.DXF" gives "dxf", "a.b.jww" gives "jww", and a name with no dot gives "" and ends
        // at the final return false.
        ext = File(filePath).extension.lowercase()

        //JWW読み込み
        if (ext.equals("jww")){
            //一応新しいDataを用意
            var data = DrawingDocument();
            var jww = JWWData();
            var jbd = JWWBlockData();
            val loader = ImageLoader();

            // The URI was already checked at the top of the method, so this early return is not
            // reached in practice.
            val uri = doc.uri
            if (uri == null) return true

            val context = doc.context
            try {
                // If the resolver returns a null stream, the block is skipped and nothing is
                // loaded, yet the branch still returns true.
                context.contentResolver.openInputStream(uri)?.let { input ->
                    BufferedInputStream(input).use {
                        // All readers below share this one archive over a single buffered stream
                        // and each consumes it in turn, so their call order must stay as it is;
                        // the stream is closed when `use` ends, even on an exception.
                        val archive = MfcArchive(it);
                        data.read(archive);
                        doc.setViewport(JwwViewport(data));
                        // The version read by data.read is stored here before the entity and block
                        // reads that follow on the same archive.
                        CData.sVersion = data.version;
                        jww.read(archive,doc,data);
                        jbd.read(archive,doc,data);
                        // Images are read only when the version from data.read is at least 700.
                        if(data.version >= 700){
                            loader.loadImages(archive, doc, data);
                        }
                    }
                }
            } catch (e: FileNotFoundException) {
                showNotFound(uri, e)
            } catch (e: Exception) {
                // Any other exception during the JWW read is shown with its message on the main
                // thread, because doInBackground runs on a worker thread.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, "JWW OPEN ERROR:${uri.toString()}" + "\nMESSAGE:" + e.message, Toast.LENGTH_LONG).show();
                }
            }
            // Whatever was read before a failure stays in the document.
            return true
        } else if (ext.equals("jwc")) {
            try {
                // Only FileNotFoundException is handled here; CadLoader receives the whole
                // document and reads from it on its own.
                CadLoader().load(doc);
            } catch (e: FileNotFoundException) {
                showNotFound(uri, e)
            }
            return true
        } else if (ext.equals("dxf")) {

            //DXF読み込み

            val parser = DxfParser();

            //カラーパレットを生成する
            val BRIGHTNESSES = doubleArrayOf(1.0, 0.8, 0.6, 0.5, 0.3)
            // Builds the parser's colour table in a fixed order: for each of the 24 base colours
            // and each of the 5 brightnesses, one whitened entry and one scaled entry, 240 in
            // total, followed by 6 greys for 246 entries.
            val BASE_COLORS = intArrayOf(
                0xff0000, 0xff3f00, 0xff7f00, 0xffbf00, 0xffff00, 0xbfff00, 0x7fff00, 0x3fff00,
                0x00ff00, 0x00ff3f, 0x00ff7f, 0x00ffbf, 0x00ffff, 0x00bfff, 0x007fff, 0x003fff,
                0x0000ff, 0x3f00ff, 0x7f00ff, 0xbf00ff, 0xff00ff, 0xff00bf, 0xff007f, 0xff003f
            )
            for (baseColor in BASE_COLORS) {
                for (b in BRIGHTNESSES) {
                    val red = Color.red(baseColor)
                    val green = Color.green(baseColor)
                    val blue = Color.blue(baseColor)
                    // whiten is half the largest channel; for 0xff0000 it is 255 / 2 = 127, so the
                    // entry added next is rgb(255, 127, 127), each channel capped at 255.
                    val whiten = max(red, max(green, blue)) / 2
                    parser.colorTable.add(
                        Color.rgb(
                            min(red + whiten, 255),
                            min(green + whiten, 255),
                            min(blue + whiten, 255)
                        )
                    )
                    // The scaled entry multiplies each channel by the brightness; 0xff0000 at 0.8
                    // gives rgb(204, 0, 0). The whitened entry above is independent of b, so it is
                    // repeated for each of the 5 brightnesses.
                    parser.colorTable.add(Color.rgb(
                        (red * b).toInt(),
                        (green * b).toInt(),
                        (blue * b).toInt()
                    ))
                }
            }
            // Six grey steps are added after all the base colours, so they occupy the last six
            // indices.
            for (b in intArrayOf(51, 91, 132, 173, 214, 255)) {
                parser.colorTable.add(Color.rgb(b, b, b))
            }

            //ファイルを読み込んで各行の情報を取得
            val uri = doc.uri
            if(uri == null) return true
            val context = doc.context
            // A missing file is reported by toast and yields a null stream, which skips the whole
            // parse while the branch still returns true.
            val stream = try {
                context.contentResolver.openInputStream(uri)
            } catch (e: FileNotFoundException) {
                showNotFound(uri, e)
                null
            }
            // Closing the input when the file is read, or fails to read, releases the file.
            stream?.use { input ->
                var reader = BufferedReader(InputStreamReader(input, Viewport.charsetName))
                // Each readTag gives a pair of group code and value; every loop here treats group
                // code -1 as end of input, and the outer loop also stops at the group-0 tag "EOF".
                var code = parser.readTag(reader)
                while (code.first != -1
                    && (code.first != 0 || code.second != "EOF")
                ) {
                    // A section opens with group 0 "SECTION", and its name is expected in the next
                    // tag with group 2; anything else is skipped by the readTag at the bottom of
                    // this loop.
                    if (code.first == 0 && code.second == "SECTION") {
                        code = parser.readTag(reader)
                        if (code.first == 2) {
                            when (code.second) {
                                "HEADER" -> {
                                    Log.d("DXF", "Header")
                                    // Each section handler stops with code holding its "ENDSEC"
                                    // tag (or -1), and the readTag at the bottom of the outer loop
                                    // moves past it.
                                    code = parser.readTag(reader)
                                    while (code.first != -1
                                        && (code.first != 0 || code.second != "ENDSEC")
                                    ) {
                                        if (code.first == 9) {
                                            val variableName = code.second
                                            // groupCodes is cleared and refilled with only this
                                            // variable's tags before the read calls below; the
                                            // inner loop stops on the next group-9 tag, so that
                                            // tag is already in code when the loop comes round.
                                            parser.groupCodes.clear()
                                            code = parser.readTag(reader)
                                            while (code.first != -1
                                                && (code.first != 0 || code.second != "ENDSEC")
                                                && code.first != 9
                                            ) {
                                                parser.groupCodes.put(code.first, code.second)
                                                code = parser.readTag(reader)
                                            }
                                            // Only $PDSIZE, $LIMMIN and $LIMMAX are used, and all
                                            // other variables are dropped; the limits seed the
                                            // extents that later decide centring.
                                            when (variableName) {
                                                "\$PDSIZE" -> parser.pointSize = parser.readDouble(40)
                                                "\$LIMMIN" -> {
                                                    parser.extents.minX = parser.readPoint(0).x
                                                    parser.extents.minY = parser.readPoint(0).y
                                                }
                                                "\$LIMMAX" -> {
                                                    parser.extents.maxX = parser.readPoint(0).x
                                                    parser.extents.maxY = parser.readPoint(0).y
                                                }
                                            }
                                        } else {
                                            code = parser.readTag(reader)
                                        }
                                    }
                                }
                                "TABLES" -> {
                                    Log.d("DXF", "Tables")
                                    code = parser.readTag(reader)
                                    // Scans TABLE blocks until group-0 "ENDSEC"; each table's
                                    // entries are read by type, and the type is given by the
                                    // group-2 tag after "TABLE".
                                    while (code.first != -1) {
                                        if (code.first == 0) {
                                            // Leaves code at ENDSEC so the outer loop's readTag
                                            // steps past it.
                                            if (code.second == "ENDSEC") break
                                            if (code.second == "TABLE") {
                                                code = parser.readTag(reader)
                                                while (code.first != -1
                                                    && (code.first != 0 || code.second != "ENDTAB")
                                                ) {
                                                    if (code.first == 2) {
                                                        if ("LAYER" == code.second) {
                                                            code = parser.readTag(reader)
                                                            while (code.first != -1
                                                                && (code.first != 0 || code.second != "ENDTAB")
                                                            ) {
                                                                if (code.first == 0 && code.second == "LAYER") {
                                                                    parser.groupCodes.clear()
                                                                    // readEntityBody returns the tag that follows the
                                                                    // entry's body, so the loop checks it directly
                                                                    // instead of reading another; the layer's name,
                                                                    // colour (group 62) and line type (group 6) come
                                                                    // from that body.
                                                                    code = parser.readEntityBody(reader, doc)
                                                                    val name = parser.getBlockName()
                                                                    val color = parser.readInt(62)
                                                                    val lineType = parser.getStringAt(6)
                                                                    parser.header.layers.add(
                                                                        DxfLayer(name, color, lineType)
                                                                    )
                                                                } else {
                                                                    code = parser.readTag(reader)
                                                                }
                                                            }
                                                        } else if ("VPORT" == code.second) {
                                                            code = parser.readTag(reader)
                                                            while (code.first != -1
                                                                && (code.first != 0 || code.second != "ENDTAB")
                                                            ) {
                                                                if (code.first == 0 && code.second == "VPORT") {
                                                                    parser.groupCodes.clear()
                                                                    code = parser.readEntityBody(reader, doc)
                                                                    // Each VPORT entry overwrites the scale with its
                                                                    // group-40 value, so the last entry in the table
                                                                    // decides it.
                                                                    parser.header.scale = DxfValue(parser.readDouble(40))
                                                                } else {
                                                                    code = parser.readTag(reader)
                                                                }
                                                            }
                                                        } else if ("LTYPE" == code.second) {
                                                            code = parser.readTag(reader)
                                                            while (code.first != -1
                                                                && (code.first != 0 || code.second != "ENDTAB")
                                                            ) {
                                                                if (code.first == 0 && code.second == "LTYPE") {

                                                                    // dashLengths and groupCodes are both cleared before
                                                                    // reading, so each line type collects only its own
                                                                    // values.
                                                                    parser.dashLengths.clear()
                                                                    parser.groupCodes.clear()
                                                                    code = parser.readEntityBody(reader, doc)
                                                                    val count = parser.readInt(73)
                                                                    val name = parser.getBlockName()
                                                                    // A group-73 value of 0 stores null for the name;
                                                                    // any other value stores the collected dash lengths.
                                                                    // A repeated name replaces the earlier entry.
                                                                    if(count == 0){
                                                                        parser.lineTypes[name] = null
                                                                    }else{
                                                                        parser.lineTypes[name] = parser.dashLengths.toFloatArray()
                                                                    }
                                                                } else {
                                                                    code = parser.readTag(reader)
                                                                }
                                                            }
                                                        } else {
                                                            // Other table types are skipped tag by tag up to
                                                            // "ENDTAB", and each skipped tag is logged.
                                                            code = parser.readTag(reader)
                                                            while (true){
                                                                if(code.first == -1) break
                                                                Log.d("skipTable","${code.first}:${code.second}")
                                                                if(code.first == 0
                                                                    && code.second == "ENDTAB"){
                                                                    break
                                                                }

                                                                code = parser.readTag(reader)
                                                            }
                                                        }
                                                    } else {
                                                        code = parser.readTag(reader)
                                                    }
                                                }
                                            }
                                        }
                                        // Runs after each top-level tag and after each ENDTAB,
                                        // moving the scan to the next tag.
                                        code = parser.readTag(reader)
                                    }

                                    //読み込んだレイヤからレイヤ設定を生成する
                                    val dxfViewport = DxfViewport(parser.header)
                                    // The viewport starts with one visible LayerGroupData for each
                                    // layer read, in table order; layers added to the header after
                                    // this point are not copied into it.
                                    parser.header.layers.forEach { layer-> dxfViewport.layers.add(LayerGroupData(layer.name,true)) }
                                    // The BLOCKS and ENTITIES handlers below write to
                                    // doc.viewport, so they reach this DxfViewport only when
                                    // TABLES came before them in the file.
                                    doc.setViewport(dxfViewport)
                                }
                                "BLOCKS" -> {
                                    // Blocks are numbered in file order from 0. After the section,
                                    // every block reference the parser recorded whose name is in
                                    // blockMap is attached to that index in the viewport;
                                    // references with unknown names are left unattached.
                                    var blockCount = 0
                                    Log.d("DXF", "Blocks")
                                    code = parser.readTag(reader)
                                    while (code.first != -1) {
                                        if (code.first == 0) {
                                            if (code.second ==
                                                "ENDSEC"
                                            ) break
                                            if (code.second == "BLOCK") {
                                                parser.groupCodes.clear()
                                                // entityCount here holds the index of layer "0".
                                                // Block children whose penType equals it are marked
                                                // with colorMode 1, so they take the insert's colour.
                                                parser.entityCount = parser.header.findLayerIndex("0")
                                                code = parser.readEntityBody(reader, doc)
                                                val name = parser.getBlockName()
                                                // A repeated block name maps to the later block's
                                                // index, but both definitions are still added to the
                                                // viewport.
                                                parser.blockMap[name] = blockCount

                                                // blockCount is stored in blockMap before it is
                                                // incremented, so the map entry and the BlockDef
                                                // index match: the first block gets 0, the second 1.
                                                val blockDefinition = BlockDef(blockCount++)
                                                while (code.first !=
                                                    -1
                                                ) {
                                                    if (code.first == 0) {
                                                        if (code.second == "ENDBLK") break
                                                        val entityType = code.second
                                                        parser.lwPointList.clear()
                                                        parser.groupCodes.clear()
                                                        code = parser.readEntityBody(reader, doc)
                                                        // createEntity can return null, for example for
                                                        // entity types it does not build, and such entries
                                                        // are not added to the block.
                                                        val entity = parser.createEntity(entityType, doc)
                                                        if (entity != null) {
                                                            if (entity.penType == parser.entityCount) { //レイヤ0上の図形か
                                                                //レイヤ0上の図形に印を付ける
                                                                entity.colorMode = 1
                                                            }
                                                            blockDefinition.children.add(entity)
                                                        }
                                                    } else {
                                                        code = parser.readTag(reader)
                                                    }
                                                }

                                                //ブロック定義を登録する
                                                doc.viewport.blocks.add(blockDefinition);
                                                // code still holds the group-0 "ENDBLK" tag;
                                                // continuing takes it to the top of the loop, where
                                                // it matches neither ENDSEC nor BLOCK and is passed
                                                // by the readTag at the end.
                                                continue
                                            }
                                        }
                                        //解釈できないものは読み飛ばす
                                        code = parser.readTag(reader)
                                    }

                                    //ブロック参照を整理する
                                    parser.blockRefs.forEach { (ref, name) ->
                                        if (parser.blockMap.containsKey(name)) {
                                            (ref as BlockInsert).attachTo(parser.blockMap[name]!!, doc.viewport)
                                        }
                                    }
                                }
                                "ENTITIES" -> {
                                    Log.d("DXF", "ENTITIES")
                                    code = parser.readTag(reader)
                                    // Each group-0 tag other than "ENDSEC" starts an entity whose
                                    // type is that tag's value; readEntityBody returns the tag
                                    // after the body, which becomes the next one checked.
                                    while (code.first != -1) {
                                        if (code.first == 0) {
                                            if (code.second ==
                                                "ENDSEC"
                                            ) break
                                            val entityType = code.second
                                            parser.lwPointList.clear()
                                            //グループコードをクリアする
                                            parser.groupCodes.clear()
                                            //エンティティを読み込む
                                            code = parser.readEntityBody(reader, doc)

                                            //POLYLINEだけエンティティの途中に頂点データが含まれるのでここで処理
                                            if("POLYLINE" == entityType){
                                                // Collects the vertex points of this POLYLINE so
                                                // that createEntity below can build it from them.
                                                parser.pointList.clear();
                                                while (code.first != -1){
                                                    if(code.first == 0){
                                                        if("VERTEX" == code.second){
                                                            // Each VERTEX body is read and its point appended;
                                                            // continue examines the tag returned by the body
                                                            // without reading another one.
                                                            code = parser.readEntityBody(reader, doc);
                                                            parser.pointList.add(parser.readPoint(0));
                                                            continue
                                                        }else if("SEQEND" == code.second){
                                                            // Leaves "SEQEND" as the current tag, so the section
                                                            // loop next takes it as an entity type and reads
                                                            // past its body.
                                                            break;
                                                        }
                                                    }
                                                    code = parser.readTag(reader);
                                                }
                                            }

                                            //エンティティを生成して図形リストに加える
                                            val entity = parser.createEntity(entityType, doc)
                                            // Only entities that createEntity could build reach
                                            // the document's shape list.
                                            if (entity != null) doc.addShape(entity);
                                        } else {
                                            //解釈できないものは読み飛ばす
                                            code = parser.readTag(reader)
                                        }
                                    }
                                }
                                else -> {
                                    Log.d("DXF", "UnknownSection")
                                    code = parser.readTag(reader)
                                    // Sections with other names are skipped up to their "ENDSEC".
                                    while (code.first != -1 && (code.first != 0
                                                || code.second != "ENDSEC")
                                    ) {
                                        code = parser.readTag(reader)
                                    }
                                }
                            }
                        }
                    }
                    // Steps past the current tag: the ENDSEC a handler stopped at, or any tag
                    // outside a section.
                    code = parser.readTag(reader)
                }

                // Makes sure the header always has at least one layer, even when the file has no
                // LAYER table.
                if (parser.header.layers.size == 0) {
                    parser.header.layers.add(DxfLayer())
                }
                // When $LIMMIN/$LIMMAX did not set the extents, they are taken from the union of
                // every shape's bounds; with no shapes they stay an empty BoundingBox.
                if (parser.extents.isEmpty()) {
                    val shapes = doc.shapes.shapes
                    val size = shapes.size
                    var bounds: BoundingBox
                    if (size == 0) {
                        bounds = BoundingBox()
                    } else {
                        // The first shape's bounds are the starting point, and each later shape's
                        // bounds are merged into them.
                        bounds = shapes[0].getBounds()
                        for (i in 1 until size) {
                            bounds.include(shapes[i].getBounds())
                        }
                    }
                    parser.extents = bounds
                }
                // Sets the paper size to the extents and moves every shape so the extents' centre
                // lands at the origin; with minX 0, maxX 100, minY 0, maxY 50, the size is 100 by
                // 50 and the shift is (-50, -25). The extents themselves are not shifted.
                if (!parser.extents.isEmpty()) {
                    doc.viewport.paperSize = Size2D(parser.extents.getWidth(),parser.extents.maxY - parser.extents.minY);
                    val translation = Point2D(-(parser.extents.minX + parser.extents.maxX) / 2.0,
                        -(parser.extents.minY + parser.extents.maxY) / 2.0)
                    doc.shapes.shapes.forEach {
                        it.translate(translation)
                    }
                }
            }

            // The DXF branch returns true even if the stream could not be opened.
            return true
        }

        // Reached only for an extension other than jww, jwc or dxf.
        return false
    }

    /**
     * Called from doInBackground on a worker thread, so the toast is posted to the main looper
     * rather than shown directly.
     */
    private fun showNotFound(uri: Uri, e: FileNotFoundException) {
        //Toastはメインスレッドで表示する
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(doc.context, "FILE NOT FOUND:${uri.toString()}" + "\nMESSAGE:" + e.message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread after cancel(); the listener then gets onCancel, and onFinish is not
     * called for that run.
     */
    override fun onCancelled() {
        super.onCancelled()
        listener?.onCancel()
    }

    /**
     * onFinish is called whatever the result was, including false; the result is not passed on to
     * the listener.
     */
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener?.onFinish()
    }

    /**
     * Runs on the main thread before doInBackground starts, so onStart always comes before any
     * progress or finish event.
     */
    override fun onPreExecute() {
        super.onPreExecute()
        listener?.onStart()
    }

    /**
     * Only the first value is passed on, and it must be non-null, because the !! throws on null.
     */
    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        listener?.onProgress(values[0]!!)
    }
}
