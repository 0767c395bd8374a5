/*
 * Holds a layer group's name, visibility and scale, and makes it Parcelable. writeToParcel and
 * LayerGroupCreator must agree on field order: name, then show as an int, then scale.
 */
package app.drawing

import android.os.Parcel
import android.os.Parcelable

/**
 * レイヤグループ
 */
class LayerGroupData( var name: String // 名前
	,var show: Boolean // 表示有無
	,var scale: Double = 1.0 // 尺度
) : Parcelable {



	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel?.writeString(name)
		parcel?.writeInt(if (show) 1 else 0)
		parcel?.writeDouble(scale)
	}

	companion object {
		@JvmField
		val CREATOR = LayerGroupCreator()
	}

	class LayerGroupCreator : Parcelable.Creator<LayerGroupData> {
		override fun createFromParcel(parcel: Parcel): LayerGroupData {
			// A null name in the parcel throws NullPointerException, and any non-zero int reads
			// back as shown.
			val strname = parcel.readString()!!
			val bshow = parcel.readInt() != 0
			val pscale = parcel.readDouble()
			return LayerGroupData(strname, bshow, pscale)
		}

		override fun newArray(size: Int): Array<LayerGroupData?> {
			return arrayOfNulls(size)
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LayerGroupData) return false

		if (name != other.name) return false
		if (show != other.show) return false
		// compareTo counts NaN as equal to NaN, which is consistent with the Double.hashCode used
		// in hashCode.
		if (scale.compareTo(other.scale) != 0) return false
		return true
	}

	override fun hashCode(): Int {
		var result = name.hashCode()
		result = 31 * result + (if (show) 1 else 0)
		result = 31 * result + scale.hashCode()
		return result
	}

	override fun toString(): String {
		return "LayerGroupData(mName=$name, mShow=$show, mScale=$scale)"
	}
}
