/*
 * Gives Account the generic BaseMapper operations. DataConfig's scanner picks it up because it
 * extends that marker interface.
 */
package cn.welnera.test;

import cn.welnera.database.mapper.BaseMapper;

public interface AccountMapper extends BaseMapper<Account> {
}
