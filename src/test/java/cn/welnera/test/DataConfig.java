/*
 * Wires the test data layer around one named in-memory H2 database. It provides a MyBatis session
 * factory with the PageHelper interceptor and a scanner that turns interfaces extending BaseMapper
 * into mapper beans. It also provides a transaction manager on the same data source and the
 * AccountService bean.
 */
package cn.welnera.test;

import com.github.pagehelper.PageInterceptor;

import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.core.io.ClassPathResource;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import tk.mybatis.spring.mapper.MapperScannerConfigurer;

/**
 * 测试用数据层：H2（MySQL 模式）、tk.mybatis、PageHelper、事务，如调用方的配置
 */
@Configuration
@EnableTransactionManagement(proxyTargetClass = true)
public class DataConfig {
    @Bean
    public DataSource dataSource() {
        // DATABASE_TO_LOWER lower-cases unquoted identifiers. DB_CLOSE_DELAY=-1 keeps the database
        // after its last connection closes, so every new connection from DriverManagerDataSource
        // sees the schema loaded below.
        DriverManagerDataSource ds = new DriverManagerDataSource(
                "jdbc:h2:mem:welnera;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1", "sa", "");
        // Both the data tests and the controller test build a context from this class, and the
        // database outlives each context. So schema.sql runs again against an existing database
        // and must succeed there.
        DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource("schema.sql")), ds);
        return ds;
    }

    @Bean
    public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
        SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
        factory.setDataSource(dataSource);
        PageInterceptor pageInterceptor = new PageInterceptor();
        // Empty Properties are passed so the interceptor is set up with its default settings.
        pageInterceptor.setProperties(new Properties());
        factory.setPlugins(new Interceptor[]{pageInterceptor});
        return factory;
    }

    @Bean
    public static MapperScannerConfigurer mapperScanner() {
        MapperScannerConfigurer scanner = new MapperScannerConfigurer();
        scanner.setBasePackage("cn.welnera.test");
        scanner.setMarkerInterface(cn.welnera.database.mapper.BaseMapper.class);
        return scanner;
    }

    @Bean
    public DataSourceTransactionManager transactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    @Bean
    public AccountService accountService() {
        return new AccountService();
    }
}
