/*
 * Picks a file's encoding by trial: the file is read once, then each named charset, in the given
 * order, gets a strict decoder that reports bad or unmappable bytes instead of replacing them, so
 * the first charset that decodes every byte is returned.
 */
package com.caldarix.agent.utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;

/**
 * Returns the first of the given charsets that decodes the whole file strictly, or null.
 */
public class CharsetDetector {

    /**
     * A failed read, or an unknown or unsupported charset name, ends the whole search with null
     * rather than an exception; an empty name array also gives null.
     */
    public Charset detectCharset(File f, String[] charsets) {
        try {
            byte[] content = Files.readAllBytes(f.toPath());
            for (String name : charsets) {
                Charset charset = Charset.forName(name);
                try {
                    // Order matters: a charset that maps every byte, such as ISO-8859-1, accepts
                    // any file, so names after it are never tried.
                    charset.newDecoder()
                            .onMalformedInput(CodingErrorAction.REPORT)
                            .onUnmappableCharacter(CodingErrorAction.REPORT)
                            .decode(ByteBuffer.wrap(content));
                    return charset;
                } catch (CharacterCodingException e) {
                    // try the next charset
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
