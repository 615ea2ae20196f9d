/*
 * Resolves message keys to localized text through the injected Spring MessageSource. By default it
 * uses the locale bound to the current thread by LocaleContextHolder; one overload lets a language
 * code override it.
 */
package com.caltalix.apollo.core.i18n;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class I18NHelper {

    @Autowired
	MessageSource messageSource;

    public String get(String message, Object[] args) {
        return messageSource.getMessage(message, args, LocaleContextHolder.getLocale());
    }

    public String get(String message) {
        return messageSource.getMessage(message, new Object[0], LocaleContextHolder.getLocale());
    }

    /**
     * Only "en" and "zh", in any case, override the locale, giving English and Chinese (China);
     * null or any other code keeps the thread's locale.
     */
    public String get(String message, String lang) {
        Locale loc = LocaleContextHolder.getLocale();
        if(lang != null && lang.equalsIgnoreCase("en")) {
            loc = Locale.ENGLISH;
        }else if(lang != null && lang.equalsIgnoreCase("zh")) {
            loc = Locale.CHINA;
        }
        return messageSource.getMessage(message, new Object[0], loc);
    }

}
