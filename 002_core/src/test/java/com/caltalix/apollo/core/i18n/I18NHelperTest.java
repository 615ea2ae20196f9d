/*
 * Tests I18NHelper and StringUtils.getI18N with a StaticMessageSource registered as the context's
 * message source. The argument form resolves in the locale held by LocaleContextHolder. The string
 * form selects a language by tag: "zh" returns the China entry, and "EN" matches English
 * regardless of case. The unmatched "fr" returns the same German text as the current locale.
 */
package com.caltalix.apollo.core.i18n;

import static org.junit.Assert.assertEquals;

import com.caltalix.apollo.core.utils.StringUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.StaticMessageSource;

public class I18NHelperTest {
	@After
	public void resetLocale() {
		// LocaleContextHolder is bound to the thread, so resetting it keeps later tests on this
		// thread from inheriting the German locale.
		LocaleContextHolder.resetLocaleContext();
	}

	@Test
	public void picksTheCurrentOrTheNamedLocale() {
		StaticMessageSource messages = new StaticMessageSource();
		messages.addMessage("greet", Locale.GERMANY, "Hallo {0}");
		messages.addMessage("title", Locale.GERMANY, "Titel");
		messages.addMessage("title", Locale.ENGLISH, "Title");
		messages.addMessage("title", Locale.CHINA, "标题");
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// Spring picks up a bean named "messageSource" as the context's MessageSource, which
			// lets getI18N on the context reach these messages.
			context.registerBean("messageSource", StaticMessageSource.class, () -> messages);
			context.register(I18NHelper.class);
			context.refresh();
			I18NHelper helper = context.getBean(I18NHelper.class);

			// The current locale has to be set before the argument-only lookups, because they
			// resolve against it.
			LocaleContextHolder.setLocale(Locale.GERMANY);
			assertEquals("Hallo Ann", helper.get("greet", new Object[] { "Ann" }));
			assertEquals("Hallo Ann", StringUtils.getI18N(context, "greet", new Object[] { "Ann" }));
			assertEquals("标题", helper.get("title", "zh"));
			assertEquals("Title", helper.get("title", "EN"));
			assertEquals("Titel", helper.get("title", "fr"));
		}
	}
}
