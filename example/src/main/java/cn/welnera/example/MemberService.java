/*
 * Service layer for Member over MemberMapper; the constructor passes Member.class to the base
 * service.
 */
package cn.welnera.example;

import cn.welnera.database.BaseServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class MemberService extends BaseServiceImpl<MemberMapper, Member> {
    public MemberService() {
        super(Member.class);
    }
}
