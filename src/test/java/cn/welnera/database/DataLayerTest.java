/*
 * Exercises the generic data layer against the in-memory database set up by DataConfig. One
 * context shared by the whole class supplies AccountService and AccountMapper, and a helper
 * inserts rows through the service. Every row the tests write has a name starting with dl-, so the
 * class-level teardown can remove them all. The tests cover filled timestamps, deleting several
 * ids at once, selects by property map, paging with counts and order-by checks, join queries built
 * with ExampleWrapper, and rollback inside TransactionExecute.
 */
package cn.welnera.database;

import static org.junit.jupiter.api.Assertions.*;

import cn.welnera.components.page.PageParamUser;
import cn.welnera.components.page.PageResult;
import cn.welnera.database.mapper.ExampleJoin;
import cn.welnera.database.mapper.ExampleWrapper;
import cn.welnera.exception.APIException;
import cn.welnera.test.*;
import java.util.*;
import java.util.stream.Collectors;
import javax.sql.DataSource;
import org.junit.jupiter.api.*;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;

class DataLayerTest {
    /**
     * The context is static and built once, so rows from one test stay visible to the others. Each
     * test uses its own name prefix so its counts are not disturbed.
     */
    static AnnotationConfigApplicationContext ctx;
    static AccountService svc;
    static AccountMapper mapper;

    @BeforeAll
    static void start() {
        ctx = new AnnotationConfigApplicationContext(DataConfig.class);
        svc = ctx.getBean(AccountService.class);
        mapper = ctx.getBean(AccountMapper.class);
    }

    @AfterAll
    static void stop() {
        // Rows are removed before the context closes because DB_CLOSE_DELAY=-1 keeps the in-memory
        // database alive for other test classes in the same JVM.
        new JdbcTemplate(ctx.getBean(DataSource.class)).update("DELETE FROM account WHERE name LIKE 'dl-%'");
        ctx.close();
    }

    static Account acc(String name, Integer team) {
        Account a = new Account();
        a.setName(name);
        a.setTeamId(team);
        // Tests read getId from the returned object, so insert must fill in the identity key that
        // the database generates.
        return svc.insert(a);
    }

    static Map<String, Object> by(String k, Object v) {
        Map<String, Object> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    static List<String> names(List<Account> l) {
        return l.stream().map(Account::getName).collect(Collectors.toList());
    }

    @Test
    void insertUpdateDelete() {
        // Two rows with the same name let the delete below show that it takes several ids and
        // returns how many rows it removed.
        Account a = acc("dl-1", 1), b = acc("dl-1", 1);
        Account r = svc.selectOne(a.getId());
        assertNotNull(r.getCreateTime());
        assertNotNull(r.getUpdateTime());
        a.setName("dl-1b");
        // updateTime is set to epoch zero before the update, and the check below expects a later
        // time. So update must overwrite updateTime rather than keep the caller's value.
        a.setUpdateTime(new Date(0));
        svc.update(a);
        r = svc.selectOne(a.getId());
        assertEquals("dl-1b", r.getName());
        assertTrue(r.getUpdateTime().getTime() > 0);
        assertEquals(2, svc.delete(a.getId(), b.getId()));
        assertNull(svc.selectOne(b.getId()));
    }

    @Test
    void selectAllOnePage() {
        Account a = acc("dl-2", 1);
        acc("dl-2", 2);
        acc("dl-2", 2);
        // Map keys are property names such as teamId, not column names. name dl-2 matches three
        // rows, and adding teamId 1 narrows the match to row a.
        assertEquals(3, svc.selectAll(by("name", "dl-2")).size());
        Map<String, Object> m = by("name", "dl-2");
        m.put("teamId", 1);
        assertEquals(a.getId(), svc.selectOne(m).getId());
        // An empty condition map makes selectOne throw APIException with code "Null" instead of
        // returning an arbitrary row.
        assertEquals("Null", assertThrows(APIException.class, () -> svc.selectOne(Collections.emptyMap())).getCode());

        PageParamUser p = new PageParamUser();
        p.setParams(by("name", "dl-2"));
        // With three rows and a page size of 2, page 2 holds one row. Ordering by id descending
        // gives c, b | a, so that row is a, the first one inserted.
        p.setPageNum(2);
        p.setPageSize(2);
        p.setOrderBy("id desc");
        PageResult<?> page = svc.selectPage(p);
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getPages());
        assertEquals(a.getId(), ((Account) page.getList().get(0)).getId());
        // With counting switched off, the total reports -1. It then says nothing about the real
        // row count.
        p.setCount(false);
        assertEquals(-1, svc.selectPage(p).getTotal());
        // An order-by that carries a semicolon and a second statement is refused with code
        // "OrderBy".
        p.setOrderBy("id; drop table x");
        assertEquals("OrderBy", assertThrows(APIException.class, () -> svc.selectPage(p)).getCode());
    }

    @Test
    void joinQuery() {
        // MERGE keyed on team_id makes this seeding repeatable while the in-memory database lives
        // on between runs in the same JVM.
        new JdbcTemplate(ctx.getBean(DataSource.class)).update("MERGE INTO team KEY(team_id) VALUES (31, 'dl-red'), (32, 'dl-blue')");
        acc("dl-3a", 31);
        acc("dl-3b", 32);
        // No team row has id 39, so the inner join below drops dl-3c, while the left join keeps it
        // with a null team_name.
        acc("dl-3c", 39);
        ExampleWrapper w = ExampleWrapper.of(Account.class);
        w.addJoinTable(ExampleJoin.inner("team", "account", "team_id"));
        // Conditions with a null or empty value are added here, yet both teams still come back. So
        // andCondition has to leave such conditions out rather than compare team_name to null or
        // ''.
        w.and(c -> c.andLike("name", "dl-3%").andCondition("team_name =", null).andCondition("team_name =", ""));
        w.setOrderByClause("name");
        assertEquals(Arrays.asList("dl-3a", "dl-3b"), names(mapper.selectByExampleJoin(w)));

        w = ExampleWrapper.of(Account.class);
        w.addJoinTable(ExampleJoin.left("team", "team.team_id = account.team_id"));
        w.selectProperties("name");
        // The two and(...) groups are joined with AND. Inside the second group, orCondition builds
        // (team_name = 'dl-red' OR team_name IS NULL), which picks dl-3a and the teamless dl-3c.
        w.and(c -> c.andLike("name", "dl-3%")).and(c -> c.andCondition("team_name =", "dl-red").orCondition("team_name IS NULL"));
        w.setOrderByClause("name");
        List<Account> l = mapper.selectByExampleJoin(w);
        assertEquals(Arrays.asList("dl-3a", "dl-3c"), names(l));
        // selectProperties("name") limits the selected columns, so id comes back null.
        assertNull(l.get(0).getId());

        // selectOne on a wrapper that matches nothing returns null, unlike the service's selectOne
        // with an empty map, which throws.
        assertNull(mapper.selectOne(ExampleWrapper.of(Account.class, by("name", "dl-none"))));
    }

    @Test
    void transaction() {
        // write0 and read run their lambdas inside transactions from the context's transaction
        // manager.
        TransactionExecute tx = new TransactionExecute(ctx.getBean(PlatformTransactionManager.class));
        tx.write0(s -> acc("dl-4", 1));
        assertEquals(1, (int) tx.read(s -> svc.selectAll(by("name", "dl-4")).size()));
        // The APIException thrown inside write0 reaches the caller with its code unchanged. The
        // insert made in the same callback is rolled back, so no dl-4x row remains.
        APIException e = assertThrows(APIException.class, () -> tx.write0(s -> {
            acc("dl-4x", 1);
            throw new APIException("Boom", "b");
        }));
        assertEquals("Boom", e.getCode());
        assertEquals(0, svc.selectAll(by("name", "dl-4x")).size());
    }
}
