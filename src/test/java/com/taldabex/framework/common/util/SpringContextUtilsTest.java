/*
 * Checks that SpringContextUtils, once registered in a Spring context, answers the same bean
 * instances as the context does, including itself under the name springContext.
 */
package com.taldabex.framework.common.util;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.stereotype.Component;

public class SpringContextUtilsTest {

	@Component("greeting")
	public static class Greeting {
	}

	@Test
	public void beansAreFoundOnceSpringMadeTheComponent() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringContextUtils.class, Greeting.class);
		assertSame(context.getBean("greeting"), SpringContextUtils.getBean("greeting"));
		assertSame(context.getBean(SpringContextUtils.class), SpringContextUtils.getBean("springContext"));
		context.close();
	}
}
