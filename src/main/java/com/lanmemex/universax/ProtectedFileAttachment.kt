package com.lanmemex.universax

import com.lanmemex.universa.HashId
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.time.ZonedDateTime

class ProtectedFileAttachment(
    val fileName: String,
    val fileSize: Long,
    val createdAt: ZonedDateTime,
    val signature: HashId,
    val type: String? = null,
    val code: String? = null,
    val description: String? = null) {

    companion object {
        /**
         * Computes protected attachment data from file.
         *
         * @code is a file code category of the file, or null
         * @type is file type in terms of 'type' in this structure.
         * @description is a single line description utf-8 string or null.
         */
        fun fromFile(
            file: File,
            type: String? = null,
            code: String? = null,
            description: String? = null): ProtectedFileAttachment {
            // The stream is closed when hashing ends, even if reading throws.
            return FileInputStream(file).use {
                fromStream(
                    file.name,
                    it,
                    type = type,
                    code = code,
                    description = description
                )
            }
        }

        /**
         * Creates protected attachment from a data stream.
         */
        fun fromStream(
            fileName: String,
            input: InputStream,
            type: String? = null,
            code: String? = null,
            description: String? = null): ProtectedFileAttachment {
            val (size, signature) = loadStream(input)
            // The creation time is the moment of hashing, not the file's own timestamp.
            val now = ZonedDateTime.now()
            return ProtectedFileAttachment(fileName, size, now, signature, type, code, description)
        }

        /**
         * Load input stream and retrun number of bytes read and hash id in one pass.
         */
        private fun loadStream(inputStream: InputStream): Pair<Long,HashId> {
            var size = 0L
            val hasher = HashId.CompositeDigest()
            val buffer = ByteArray(65536)
            var l = 0
            do {
                // readNBytes blocks until the buffer is full or the stream ends, so a short count
                // always means end of stream.
                l = inputStream.readNBytes(buffer, 0, buffer.size)
                size += l
                hasher.update(buffer, 0, l)
            }
            // A stream whose length is an exact multiple of 65536 takes one more pass reading 0
            // bytes. An empty stream yields size 0.
            while( l == buffer.size)
            return Pair(size, HashId.withDigest(hasher.digest()))
        }
    }

    /**
     * Check the stream conforms to this attachment h metadata (file size and signature).
     */
    fun check(input: InputStream): Boolean {
        // This reads the stream to its end. Both size and hash must match, so a same-length file
        // with different content fails.
        val (size,sig) = loadStream(input)
        return size == fileSize && sig == signature
    }

    /**
     * Check the file conforms to this attachment h metadata (file size and signature).
     */
    fun check(file: File) = FileInputStream(file).use { check(it) }
}
