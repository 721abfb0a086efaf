/*
 * Runs a code block inside a programmatic Spring transaction instead of relying on @Transactional
 * proxies. read and write differ only in the read-only flag. Both open the transaction, pass its
 * status to the callback, and commit on return. On any exception they roll back and rethrow it
 * wrapped in APIException. The 0-suffixed variants accept callbacks that return nothing.
 */
package cn.welnera.database;

import cn.welnera.exception.APIException;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 事务执行器，直接执行代码块，不注册AOP
 */
public class TransactionExecute {
    private PlatformTransactionManager transactionManager;

    public TransactionExecute(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /**
     * Discards the callback's value; TransactionAccept makes it return null.
     */
    public void read0(TransactionAccept consumer) {
        this.read(consumer);
    }

    public <T> T read(TransactionApply<T> function) {
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        // REQUIRED joins a transaction already active on the thread instead of starting one. In
        // that case commit and rollback defer to the outer transaction.
        definition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        definition.setReadOnly(true);

        TransactionStatus status = transactionManager.getTransaction(definition);
        try {
            T result = function.apply(status);
            transactionManager.commit(status);

            return result;
        } catch (APIException ex) {
            transactionManager.rollback(status);
            throw new APIException(ex);
        } catch (Throwable ex) {
            transactionManager.rollback(status);
            throw new APIException(ex);
        }
    }

    public void write0(TransactionAccept consumer) {
        this.write(consumer);
    }

    public <T> T write(TransactionApply<T> function) {
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        definition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        definition.setReadOnly(false);

        TransactionStatus status = transactionManager.getTransaction(definition);
        try {
            T result = function.apply(status);
            transactionManager.commit(status);

            return result;
        } catch (APIException ex) {
            transactionManager.rollback(status);
            throw new APIException(ex);
        } catch (Throwable ex) {
            transactionManager.rollback(status);
            throw new APIException(ex);
        }
    }

    @FunctionalInterface
    public interface TransactionAccept extends TransactionApply<Object> {
        /**
         * Adapts a consumer-style lambda to TransactionApply by running accept and returning null,
         * so read and write can serve both.
         */
        @Override
        default Object apply(TransactionStatus status) throws Exception {
            accept(status);
            return null;
        }

        void accept(TransactionStatus status) throws Exception;
    }

    @FunctionalInterface
    public interface TransactionApply<R> {
        R apply(TransactionStatus status) throws Exception;
    }
}
