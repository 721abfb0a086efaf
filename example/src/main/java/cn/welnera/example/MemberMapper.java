/*
 * Mapper for Member; extending BaseMapper is what AppConfig's scanner matches to make it a bean.
 */
package cn.welnera.example;

import cn.welnera.database.mapper.BaseMapper;

public interface MemberMapper extends BaseMapper<Member> {
}
