/*
 * Binds the generic service to Account by passing the entity class to the base constructor.
 */
package cn.welnera.test;

import cn.welnera.database.BaseServiceImpl;

public class AccountService extends BaseServiceImpl<AccountMapper, Account> {
    public AccountService() {
        super(Account.class);
    }
}
