/*
 * Reads four 32-bit integers from an MfcArchive and turns type into a dash pattern. read() scans
 * type from the top bit, recording runs of set bits in spc and runs of clear bits in dot. When the
 * counts differ, it folds the last run into the first, then interleaves spc at even and dot at odd
 * positions of dashes. Equality and hashing use the four integers and ignore dashes.
 */
package app.drawing

import android.util.Log
import com.fenverex.jw_cadviewer.MfcArchive
import java.io.IOException

class LineStyle(
	var type: Int = 0,		//線種・ﾃｸｽﾁｬ・幅・点列
	var dot: Int = 0,		//線間倍率
	var pitch: Int = 0,		//線ピッチ
	var printPitch: Int = 0		//印刷線ピッチ
) {
	var dashes: FloatArray? = null

	@Throws(IOException::class)
	fun read(fs: MfcArchive) {
		this.type = fs.readInt32()
		this.dot = fs.readInt32()
		this.pitch = fs.readInt32()
		this.printPitch = fs.readInt32()

		val spc = ArrayList<Int>()
		val dot = ArrayList<Int>()
		var spc_width = 0
		var dot_width = 0

		// 最上位ビットから順に32ビットを走査する
		var mask = 1 shl 31
		// Example: type 0xF0F0F0F0 gives spc [4,4,4,4] and dot [4,4,4,4], so no fold is needed.
		for (i in 0..31) {
			val isEnable = (type and mask) != 0
			if (spc_width > 0) {
				if (isEnable)
					spc_width++
				else {
					spc.add( spc_width )
					spc_width = 0
					dot_width = 1
				}
			} else {
				if (dot_width > 0) {
					if (!isEnable)
						dot_width++
					else {
						dot.add(dot_width)
						spc_width = 1
						dot_width = 0
					}
				} else {
					if (isEnable)
						spc_width = 1
					else
						dot_width = 1
				}
			}
			mask = mask ushr 1
		}
		if( spc_width > 0 )
			spc.add(spc_width)
		if( dot_width > 0 )
			dot.add(dot_width)

		//スペースを決め打ちで先頭に
		if (spc.size > dot.size) {
			spc[0] += spc.last()
			spc.removeLast()
		} else if (spc.size < dot.size) {
			dot[0] += dot.last()
			dot.removeLast()
		}

		if (spc.size != dot.size)
			Log.w(LineStyle::class.java.simpleName, "makeDotPattern spc and dot size not equal.m_alLType=" + type)
		// Each run becomes run * pitch * 0.625, so pitch 8 turns a 4-bit run into 20. A type whose
		// bits are all equal leaves no runs after the fold, so dashes stays null.
		if (spc.size + dot.size > 1) {
			dashes = FloatArray(spc.size + dot.size)
			for (idx_d in spc.withIndex())
				dashes!![idx_d.index*2] = idx_d.value * pitch * 0.125f * 5f
			for (idx_d in dot.withIndex())
				dashes!![idx_d.index*2+1] = idx_d.value * pitch * 0.125f * 5f
		}
		Log.d("jww", toString())
	}

	override fun toString(): String {
		return ("JwwLineStyleNormal(Type:" + type + ",Dot:" + dot + ",Pitch:" + pitch + ",PrtPitch:" + printPitch)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LineStyle) return false
		return type == other.type && dot == other.dot && pitch == other.pitch && printPitch == other.printPitch
	}

	override fun hashCode(): Int {
		var result = type
		result = 31 * result + dot
		result = 31 * result + pitch
		result = 31 * result + printPitch
		return result
	}
}
