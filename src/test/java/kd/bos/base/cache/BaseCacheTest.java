/*
 * Checks the system-notice mark, which is kept per global session id, and the typed and plain
 * values of BaseCacheMrg.
 */
package kd.bos.base.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class BaseCacheTest {

    @Test
    void theSysNoticeMarkBelongsToTheSessionThatPutIt() {
        RequestContext.get().setGlobalSessionId("session-1");
        BaseCache.putSysNoticeCache();
        assertEquals("exist", BaseCache.getSysNoticeCache());

        // A different session id sees no mark, so the mark is keyed by the session that put it.
        RequestContext.get().setGlobalSessionId("session-2");
        assertNull(BaseCache.getSysNoticeCache());

        // An empty session id is not used as a key; reading with it throws a RuntimeException
        // carrying that message.
        RequestContext.get().setGlobalSessionId("");
        RuntimeException e = assertThrows(RuntimeException.class, BaseCache::getSysNoticeCache);
        assertEquals("当前sessionId为空。", e.getMessage());
    }

    @Test
    void typedValuesArePutReadAndCleared() {
        BaseCacheMrg.putCache("orgTree", "1", "a");
        BaseCacheMrg.putCache("orgTree", "2", "b");
        BaseCacheMrg.putCache("userTree", "1", "c");
        assertEquals("a", BaseCacheMrg.getCache("orgTree", "1"));

        // Clearing one key of a type leaves the other keys of that type in place.
        BaseCacheMrg.clearCache("orgTree", "1");
        assertNull(BaseCacheMrg.getCache("orgTree", "1"));
        assertEquals("b", BaseCacheMrg.getCache("orgTree", "2"));

        // Clearing a whole type removes every key it holds but leaves other types untouched.
        BaseCacheMrg.clearCache("orgTree");
        assertNull(BaseCacheMrg.getCache("orgTree", "2"));
        assertEquals("c", BaseCacheMrg.getCache("userTree", "1"));

        BaseCacheMrg.putCache("plain", "v");
        // isLoaded is true for a stored value and false both for a missing key and for an empty
        // string.
        assertTrue(BaseCacheMrg.isLoaded(BaseCacheMrg.getCache("plain")));
        assertFalse(BaseCacheMrg.isLoaded(BaseCacheMrg.getCache("none")));
        assertFalse(BaseCacheMrg.isLoaded(""));
    }
}
