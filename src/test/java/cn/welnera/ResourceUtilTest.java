/*
 * Checks that ResourceUtil finds schema.sql both through a single classpath location and through a
 * classpath* pattern, where ? stands for exactly one character.
 */
package cn.welnera;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ResourceUtilTest {
    @Test
    void findsByLocationAndPattern() throws Exception {
        assertTrue(ResourceUtil.getResource("classpath:schema.sql").exists());
        assertTrue(Arrays.stream(ResourceUtil.getResources("classpath*:schem?.sql"))
                .anyMatch(r -> "schema.sql".equals(r.getFilename())));
    }
}
