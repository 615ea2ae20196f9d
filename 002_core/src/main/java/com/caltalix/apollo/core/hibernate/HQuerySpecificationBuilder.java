/*
 * Collects filter specifications from a parameter map and folds them into one Spring Data
 * Specification. Each append looks up the map entry named by valueField and skips it when it is
 * missing or its text is empty. Otherwise it stores a specification and its isOr flag at the same
 * index, and build chains them from left to right.
 */
package com.caltalix.apollo.core.hibernate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.domain.Specification;

public class HQuerySpecificationBuilder<T> {
	private List<Specification<T>> specifications = new ArrayList<>();

	/**
	 * Parallel to specifications: index i holds the flag for specification i.
	 */
	private List<Boolean> isOrs = new ArrayList<>();

	private Map<?, ?> params;

	public HQuerySpecificationBuilder(Map<?, ?> params) {
		super();
		this.params = params;
	}

	public HQuerySpecificationBuilder<T> append(String key, String operation, String valueField, Boolean isOr) {
		Object value = this.params.get(valueField);

		// Missing entries and entries whose text is empty add nothing, so unfilled parameters drop
		// out of the query.
		if (value == null || value.toString().equals("")) {
			return this;
		}

		this.specifications.add(new HQuerySimpleSpecification<T>(new HQuerySimpleCriteria(key, operation, value, isOr)));
		this.isOrs.add(isOr);

		return this;
	}

	/**
	 * JoinClass only fills the join specification's type argument; it is inferred or given at the
	 * call site.
	 */
	public <JoinClass> HQuerySpecificationBuilder<T> append(String keyOwner, String key, String operation,
			String valueField, Boolean isOr) {
		Object value = this.params.get(valueField);

		if (value == null || value.toString().equals("")) {
			return this;
		}

		this.specifications.add(new HQueryJoinSpecification<T, JoinClass>(
				new HQuerySimpleCriteria(keyOwner, key, operation, value, isOr)));
		this.isOrs.add(isOr);

		return this;
	}

	public Specification<T> build() {
		// With nothing appended, this returns null rather than an empty specification.
		if (this.specifications.size() == 0) {
			return null;
		}

		Specification<T> result = Specification.where(this.specifications.get(0));

		// The loop starts at 1, so the first flag is never read. The fold has no precedence: flags
		// [any, false, true] for A, B, C give (A and B) or C. A null flag throws
		// NullPointerException when it is unboxed.
		for (int i = 1; i < specifications.size(); i++) {
			result = isOrs.get(i) ? result.or(this.specifications.get(i)) : result.and(this.specifications.get(i));
		}

		return result;
	}
}
