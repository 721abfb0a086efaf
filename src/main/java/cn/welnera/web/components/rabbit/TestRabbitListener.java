/*
 * Concrete listener for queue-mq-online. Once its properties are set, it declares that queue as
 * non-durable, non-exclusive and auto-delete, a non-durable auto-delete direct exchange named by
 * configuration, and a binding with routing key online. Received JSON is only logged at debug
 * level.
 */
package cn.welnera.web.components.rabbit;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.stereotype.Component;

@Component
public class TestRabbitListener extends RabbitListener {

	protected static final String	queue = "queue-mq-online";

	/**
	 * Overridden only to carry the listener annotation, which is written fully qualified because
	 * the base class shares its simple name.
	 */
	@Override
	@org.springframework.amqp.rabbit.annotation.RabbitListener(queues = queue)
	public void onMessage(Message message, Channel channel) throws Exception {
		super.onMessage(message, channel);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		mAmqpAdmin.declareQueue(new Queue(queue, false, false, true));
		mAmqpAdmin.declareExchange(new DirectExchange(exchange, false, true));
		mAmqpAdmin.declareBinding(new Binding(queue, Binding.DestinationType.QUEUE, exchange, "online", null));
	}

	@Override
	protected void onHandler(Message message, Channel channel, JSONObject json) {

		logger.debug("Receiver  : " + json.toJSONString());
	}

}
