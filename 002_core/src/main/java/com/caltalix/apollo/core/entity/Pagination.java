/*
 * Holds one page of query results as plain fields, filled by the static from method, which copies
 * a Spring Data Page's content, page number, page size, page count and total element count.
 */
package com.caltalix.apollo.core.entity;

import java.util.List;

import org.springframework.data.domain.Page;

public class Pagination<T> {
    private int page;

    private int size;

    private int totalPage;

    private int totalRecord;

    private List<T> records;

    public int getPage() {
        return this.page;
    }

    public void setPage(final int page) {
        this.page = page;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public int getTotalPage() {
        return this.totalPage;
    }

    public void setTotalPage(final int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalRecord() {
        return this.totalRecord;
    }

    public void setTotalRecord(final int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public List<T> getRecords() {
        return this.records;
    }

    public void setRecords(final List<T> records) {
        this.records = records;
    }

    /**
     * Copies the Page field by field; the records list is whatever getContent returns, and no
     * recount or check is done on it.
     */
    public static <T> Pagination<T> from(final Page<T> page) {
        final Pagination<T> pagination = new Pagination<>();
        pagination.setRecords(page.getContent());
        // The page number stays zero-based as Spring Data reports it, so the first page is stored
        // as 0, not 1.
        pagination.setPage(page.getNumber());
        pagination.setSize(page.getSize());
        pagination.setTotalPage(page.getTotalPages());
        // getTotalElements returns a long, and the cast narrows it to int; totals up to
        // Integer.MAX_VALUE come through unchanged.
        pagination.setTotalRecord((int) page.getTotalElements());
        return pagination;
    }
}
