/*
 * Sends HTTP requests through one RestTemplate, attaching one shared HttpHeaders object to every
 * request. GET variants turn a Map of params into a query string through appendParams and also
 * pass the params as the entity body. POST, PUT and DELETE send the params only as the body. The
 * Message variants read the response into a Message envelope. Headers changed through addHeader or
 * removeHeader apply to every later call on the same instance.
 */
package com.caltalix.apollo.core.utils;

import com.caltalix.apollo.core.entity.Message;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class RestClient {
    /**
     * Every request method reads this object when it builds its entity; the one-argument
     * constructor keeps the caller's own instance, so later header edits are seen by both sides.
     */
    private HttpHeaders headers;
    /**
     * Built with defaults and exposed by getRestTemplate, so callers can configure the same
     * template every method uses.
     */
    RestTemplate restTemplate = new RestTemplate();

    public RestClient() {
        headers = new HttpHeaders();
        headers.add("Content-Type", "application/json; charset=UTF-8");
    }

    public RestClient(HttpHeaders headers) {
        this.headers = headers;
        if (!this.headers.containsKey("Content-Type")) {
            this.headers.add("Content-Type", "application/json; charset=UTF-8");
        }
    }

    /**
     * Removing first leaves exactly one value for the key, since add alone would append to any
     * values already there.
     */
    public void addHeader(String key, String value) {
        if (this.headers != null) {
            if (headers.containsKey(key)) headers.remove(key);
            headers.add(key, value);
        }
    }

    public HttpHeaders getHeaders() {
        return this.headers;
    }

    public void removeHeader(String key) {
        if (this.headers != null)
            headers.remove(key);
    }

    public RestTemplate getRestTemplate() {
        return this.restTemplate;
    }

    // In these four T is erased, so the body comes back as JSON maps, lists, strings or numbers;
    // for any other type use the overloads that take a ParameterizedTypeReference.
    public <T, C> T get(String url, C params) {
        HttpEntity<C> entity = new HttpEntity<>(params, headers);
        // The cast requires params to be a Map; a null params passes the cast and appendParams
        // returns the url unchanged.
        url = appendParams(url, (Map<?, ?>) params);
        // A URI is passed instead of the string so RestTemplate does not encode the already
        // URL-encoded query a second time or read braces in values as template variables.
        return this.restTemplate.exchange(URI.create(url), HttpMethod.GET, entity, new ParameterizedTypeReference<T>() {
        }).getBody();
    }

    public <T, C> T post(String url, C params) {
        HttpEntity<C> entity = new HttpEntity<>(params, headers);
        // The String overload treats the url as a URI template with no variables, so any braces in
        // it must be escaped.
        return this.restTemplate.exchange(url, HttpMethod.POST, entity, new ParameterizedTypeReference<T>() {
        }).getBody();
    }

    public <T, C> T put(String url, C params) {
        HttpEntity<C> entity = new HttpEntity<>(params, headers);
        return this.restTemplate.exchange(url, HttpMethod.PUT, entity, new ParameterizedTypeReference<T>() {
        }).getBody();
    }

    public <T, C> T delete(String url, C params) {
        HttpEntity<C> entity = new HttpEntity<C>(params, headers);
        return this.restTemplate.exchange(url, HttpMethod.DELETE, entity, new ParameterizedTypeReference<T>() {
        }).getBody();
    }

    public <T, C> T get(String url, C params, final ParameterizedTypeReference<T> responseType) {
        // With null params the entity carries only the stored headers.
        HttpEntity<C> entity = new HttpEntity<>(params, headers);
        if (params != null) {
            url = appendParams(url, (Map<?, ?>) params);
        }
        return this.restTemplate.exchange(URI.create(url), HttpMethod.GET, entity, responseType).getBody();
    }

    public <T, C> T post(String url, C params, final ParameterizedTypeReference<T> responseType) {
        HttpEntity<C> entity = new HttpEntity<>(params, headers);
        return this.restTemplate.exchange(url, HttpMethod.POST, entity, responseType).getBody();
    }

    public <T, C> T put(String url, C params, final ParameterizedTypeReference<T> responseType) {
        HttpEntity<C> entity = new HttpEntity<>(params, headers);
        return this.restTemplate.exchange(url, HttpMethod.PUT, entity, responseType).getBody();
    }

    public <T, C> T delete(String url, C params, final ParameterizedTypeReference<T> responseType) {
        HttpEntity<C> entity = new HttpEntity<>(params, headers);
        return this.restTemplate.exchange(url, HttpMethod.DELETE, entity, responseType).getBody();
    }

    /**
     * Works like the typed get, but the body is read into a Message envelope of the given type.
     */
    public <T, C> Message<T> getMessage(String url, C params, final ParameterizedTypeReference<Message<T>> responseType) {
        HttpEntity<C> entity = new HttpEntity<>(params, headers);
        if (params != null) {
            url = appendParams(url, (Map<?, ?>) params);
        }
        return this.restTemplate.exchange(URI.create(url), HttpMethod.GET, entity, responseType).getBody();
    }

    public <T, C> Message<T> postMessage(String url, C params, final ParameterizedTypeReference<Message<T>> responseType) {
        HttpEntity<C> entity = new HttpEntity<C>(params, headers);
        return this.restTemplate.exchange(url, HttpMethod.POST, entity, responseType).getBody();
    }

    public <T, C> Message<T> putMessage(String url, C params, final ParameterizedTypeReference<Message<T>> responseType) {
        HttpEntity<C> entity = new HttpEntity<C>(params, headers);
        return this.restTemplate.exchange(url, HttpMethod.PUT, entity, responseType).getBody();
    }

    /**
     * The anonymous type reference loses T, so the data inside the returned Message comes back as
     * generic JSON values.
     */
    public <T, C> Message<T> deleteMessage(String url, C params) {
        HttpEntity<C> entity = new HttpEntity<C>(params, headers);
        return this.restTemplate.exchange(url, HttpMethod.DELETE, entity, new ParameterizedTypeReference<Message<T>>() {
        }).getBody();
    }

    // Appends the map entries to the url as URL-encoded query parameters.
    private String appendParams(String url, Map<?, ?> params) {
        // An empty map leaves only the separator in sb, and the final substring then returns the
        // url unchanged.
        if (url == null || params == null) return url;
        StringBuffer sb = new StringBuffer();
        char separator = url.indexOf("?") > -1 ? '&' : '?';
        sb.append(separator);
        for (Object key : params.keySet()) {
            // Only values are encoded, so keys must already be query-safe; a null value throws
            // NullPointerException here.
            String value = params.get(key).toString();
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append(String.format("%s=%s&", key.toString(), value));
        }
        // drop the trailing separator
        return url + sb.substring(0, sb.length() - 1);
    }
}
