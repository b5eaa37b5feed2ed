// Stand-in for com.android.support:exifinterface, which no registry here serves and which Picasso
// reads file:// images through: hands on to the platform's android.media.ExifInterface.
package android.support.media

class ExifInterface(filename: String) {
    private val exif = android.media.ExifInterface(filename)

    fun getAttributeInt(tag: String, defaultValue: Int) = exif.getAttributeInt(tag, defaultValue)
}
