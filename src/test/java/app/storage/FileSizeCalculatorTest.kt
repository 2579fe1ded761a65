/*
 * Checks the megabyte sizes for files and byte counts, and that a missing file counts as 0.
 */
package app.storage

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class FileSizeCalculatorTest {
    @Test
    fun sizesAreInMegabytesAndAMissingFileIsEmpty() {
        val file = File.createTempFile("video", ".mp4")
        // 3 MB plus 512 KB is 3.5 MB.
        file.writeBytes(ByteArray(3 * 1024 * 1024 + 512 * 1024))
        assertEquals(3.5, file.sizeInMb, 0.0001)
        // The Long form gives whole megabytes: one byte over 10 MB still yields 10.
        assertEquals(10L, (10L * 1024 * 1024 + 1).sizeInMb())
        file.delete()
        assertEquals(0.0, file.sizeInMb, 0.0)
    }
}
