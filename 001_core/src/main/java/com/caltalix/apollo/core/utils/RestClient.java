/*
 * Wraps a Spring RestTemplate so that callers send JSON requests and get back only the response
 * body. One HttpHeaders object is stored per client and attached to every request, so headers set
 * through the constructor, addHeader or getHeaders apply to all calls made afterwards. Each verb
 * method wraps the params and those headers in an HttpEntity, calls exchange and returns the body.
 * The GET methods instead turn a Map of params into a query string via formatURLWithParams, and
 * the Message variants expect the body to deserialize into a Message wrapper.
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
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestClient {
	private HttpHeaders headers;
	
	/**
	 * Package-private, one per client; getRestTemplate exposes it so callers can configure
	 * converters or error handling.
	 */
	RestTemplate restTemplate = new RestTemplate();
	
	public RestClient(){
		headers = new HttpHeaders();
		headers.add("Content-Type", "application/json; charset=UTF-8");
	}
	
	/**
	 * Keeps the caller's HttpHeaders instance itself rather than a copy, so later changes on
	 * either side show up in requests.
	 */
	public RestClient(HttpHeaders headers){
		this.headers = headers;
		
		if(!this.headers.containsKey("Content-Type"))
			this.headers.add("Content-Type", "application/json; charset=UTF-8");
	}
	
	public void addHeader(String key, String value){
		if(headers != null){
			// HttpHeaders.add appends to a list, so removing first leaves the key with exactly one
			// value.
			if(headers.containsKey(key))
				headers.remove(key);
			
			headers.add(key, value);
		}
	}
	
	/**
	 * Returns the live header object; edits to it change every later request.
	 */
	public HttpHeaders getHeaders(){
		return headers;
	}
	
	public void removeHeader(String key){
		if(headers != null)
			headers.remove(key);
	}
	
	public RestTemplate getRestTemplate() {
		return restTemplate;
	}
	
	// In these four T is erased, so the body comes back as JSON maps, lists, strings or numbers;
	// for any other type use the overloads that take a ParameterizedTypeReference.
	public <T, C> T get(String url, C params) {
        // GET params must be a Map or null, because of the cast; the entity still carries them as
        // a body.
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        url = formatURLWithParams(url, (Map<?,?>)params);
        // Passing a URI rather than a String stops RestTemplate from expanding or encoding the URL
        // again, which keeps the values already encoded by formatURLWithParams from being encoded
        // twice.
        final ResponseEntity<T> rt = restTemplate.exchange(
				URI.create(url), HttpMethod.GET, requestEntity, new ParameterizedTypeReference<T>() {});
        return rt.getBody();
    }
	
	public <T, C> T post(String url, C params) {
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        // A String URL is treated by RestTemplate as a URI template, so it gets encoded and any
        // braces in it are expanded.
        final ResponseEntity<T> rt = restTemplate.exchange(
				url, HttpMethod.POST, requestEntity, new ParameterizedTypeReference<T>() {});
        return rt.getBody();
    }
	
	public <T, C> T put(String url, C params) {
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        final ResponseEntity<T> rt = restTemplate.exchange(
				url, HttpMethod.PUT, requestEntity, new ParameterizedTypeReference<T>() {});
        return rt.getBody();
    }
	
	public <T, C> T delete(String url, C params) {
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        final ResponseEntity<T> rt = restTemplate.exchange(
				url, HttpMethod.DELETE, requestEntity, new ParameterizedTypeReference<T>() {});
        return rt.getBody();
    }
	
	public <T, C> T get(String url, C params, ParameterizedTypeReference<T> responseType) {
		HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
		
		// With null params the entity carries only the stored headers.
		if(params != null){
			url = formatURLWithParams(url, (Map<?,?>)params);
		}
		
        final ResponseEntity<T> rt = restTemplate.exchange(
				URI.create(url), HttpMethod.GET, requestEntity, responseType);
        return rt.getBody();
    }
	
	public <T, C> T post(String url, C params, ParameterizedTypeReference<T> responseType) {
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        final ResponseEntity<T> rt = restTemplate.exchange(
				url, HttpMethod.POST, requestEntity, responseType);
        return rt.getBody();
    }
	
	public <T, C> T put(String url, C params, ParameterizedTypeReference<T> responseType) {
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        final ResponseEntity<T> rt = restTemplate.exchange(
				url, HttpMethod.PUT, requestEntity, responseType);
        return rt.getBody();
    }
	
	public <T, C> T delete(String url, C params, ParameterizedTypeReference<T> responseType) {
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        final ResponseEntity<T> rt = restTemplate.exchange(
				url, HttpMethod.DELETE, requestEntity, responseType);
        return rt.getBody();
    }
	
	/**
	 * Like get with a type reference, but the response body is read as Message<T>, so a JSON
	 * envelope deserializes into its wrapper fields.
	 */
	public <T, C> Message<T> getMessage(String url, C params, ParameterizedTypeReference<Message<T>> responseType) {
		HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
		
		// Same rule as get: null params still send the stored headers.
		if(params != null){
			url = formatURLWithParams(url, (Map<?,?>)params);
		}
		
        final ResponseEntity<Message<T>> rt = restTemplate.exchange(
				URI.create(url), HttpMethod.GET, requestEntity, responseType);
        return rt.getBody();
    }
	
	public <T, C> Message<T> postMessage(String url, C params, ParameterizedTypeReference<Message<T>> responseType) {
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        final ResponseEntity<Message<T>> rt = restTemplate.exchange(
				url, HttpMethod.POST, requestEntity, responseType);
        return rt.getBody();
    }
	
	public <T, C> Message<T> putMessage(String url, C params, ParameterizedTypeReference<Message<T>> responseType) {
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        final ResponseEntity<Message<T>> rt = restTemplate.exchange(
				url, HttpMethod.PUT, requestEntity, responseType);
        return rt.getBody();
    }
	
	public <T, C> Message<T> deleteMessage(String url, C params) {
        final HttpEntity<C> requestEntity = new HttpEntity<C>(params, headers);
        // T is erased in this reference, so the Message payload comes back as JSON maps, lists or
        // scalars.
        final ResponseEntity<Message<T>> rt = restTemplate.exchange(
				url, HttpMethod.DELETE, requestEntity, new ParameterizedTypeReference<Message<T>>() {});
        return rt.getBody();
    }
	
	// Appends the map entries to the URL as query parameters with URL-encoded values.
	private String formatURLWithParams(String url, Map<?,?> params){
		// An empty map also leaves the URL unchanged, because only the separator is appended and
		// then cut off by the final substring.
		if(url == null || params == null)
			return url;
		
		StringBuffer paramstr = new StringBuffer();
		// A URL that already has a query continues it with '&'.
		String firstChar = url.indexOf("?") > -1 ? "&" : "?";
		paramstr.append(firstChar);
		
		for(Object key : params.keySet()) {
			Object value = params.get(key);
			String valstr = value.toString();
			
			try {
				// Only values are encoded, and spaces become '+'; keys are inserted as their
				// toString text.
				valstr = URLEncoder.encode(valstr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			paramstr.append(String.format("%s=%s&", key.toString(), valstr));
		}
		
		return new StringBuilder(url).append(paramstr.substring(0, paramstr.length()-1)).toString();
	}
}
