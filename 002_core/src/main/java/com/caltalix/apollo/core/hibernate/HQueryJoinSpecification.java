/*
 * Turns one HQuerySimpleCriteria into a JPA Criteria predicate on an attribute reached through a
 * left join from the query root. toPredicate joins the association named by keyOwner, then picks a
 * CriteriaBuilder call from the operation string and the Java type of the joined attribute named
 * by key. The criteria value is turned into text and parsed back into that type before comparison.
 * The isOr flag is copied from the criteria at construction and is only stored and exposed here;
 * HQuerySpecificationBuilder keeps its own list of flags when it combines specifications.
 */
package com.caltalix.apollo.core.hibernate;

import java.util.Date;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

@SuppressWarnings("unchecked")
public class HQueryJoinSpecification<RootClass, JoinClass> implements Specification<RootClass> {
	private static final long serialVersionUID = 6713001011355870350L;

	/**
	 * Supplies keyOwner (the association to join), key (the attribute on the joined entity), the
	 * operation string and the value.
	 */
	private HQuerySimpleCriteria queryCriteria;

	/**
	 * Set to LEFT in the constructor and never changed, so root rows with no matching joined row
	 * are still part of the joined result.
	 */
	private JoinType joinType;

	private Boolean isOr;

	/**
	 * isOr is read from the criteria once here; later calls to the criteria's setIsOr do not reach
	 * this object.
	 */
	public HQueryJoinSpecification(HQuerySimpleCriteria queryCriteria) {
		super();
		this.queryCriteria = queryCriteria;
		this.joinType = JoinType.LEFT;
		this.isOr = queryCriteria.getIsOr();
	}

	/**
	 * Called by Spring Data when the specification is applied; criteriaQuery is not used, and each
	 * branch below returns a finished predicate or null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Predicate toPredicate(final Root<RootClass> root, CriteriaQuery<?> criteriaQuery,
			CriteriaBuilder criteriaBuilder) {
		// root.join adds a join each time it is called, so two specifications with the same
		// keyOwner each join the association separately.
		Join join = root.join(this.queryCriteria.getKeyOwner(), this.joinType);

		// Operations are matched with equalsIgnoreCase, so "like" and "LIKE" take the same branch;
		// a null operation throws NullPointerException here.
		if (this.queryCriteria.getOperation().equalsIgnoreCase("=")) {
			// The branch follows the attribute's declared Java type, and the value always goes
			// through toString first; for example an Integer attribute with value 42 gives "42",
			// then Integer.valueOf gives 42, while the text "abc" throws NumberFormatException.
			if (join.get(this.queryCriteria.getKey()).getJavaType() == String.class) {
				return criteriaBuilder.equal(join.get(this.queryCriteria.getKey()).as(String.class),
						this.queryCriteria.getValue().toString());
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Integer.class) {
				return criteriaBuilder.equal(join.get(this.queryCriteria.getKey()).as(Integer.class),
						Integer.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Long.class) {
				return criteriaBuilder.equal(join.get(this.queryCriteria.getKey()).as(Long.class),
						Long.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Float.class) {
				return criteriaBuilder.equal(join.get(this.queryCriteria.getKey()).as(Float.class),
						Float.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Double.class) {
				return criteriaBuilder.equal(join.get(this.queryCriteria.getKey()).as(Double.class),
						Double.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Date.class) {
				// Spring Data skips a null predicate, so returning null adds no condition to the
				// query.
				return null; // no predicate for Date columns
			} else {
				// Any type not matched above is compared with the value's toString text.
				return criteriaBuilder.equal(join.get(this.queryCriteria.getKey()), this.queryCriteria.getValue().toString());
			}
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase("LIKE")) {
			// The value is used as the pattern unchanged, so the caller supplies any % or _
			// wildcards; for example "ab%" matches text starting with ab.
			if (join.get(this.queryCriteria.getKey()).getJavaType() == String.class) {
				return criteriaBuilder.like(join.get(this.queryCriteria.getKey()).as(String.class),
						this.queryCriteria.getValue().toString());
			} else {
				// The same null return also covers a LIKE on any numeric attribute.
				return null; // LIKE applies only to String columns
			}
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase(">")) {
			// For String attributes the database compares text, so "10" sorts before "9".
			if (join.get(this.queryCriteria.getKey()).getJavaType() == String.class) {
				return criteriaBuilder.greaterThan(join.get(this.queryCriteria.getKey()).as(String.class),
						this.queryCriteria.getValue().toString());
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Integer.class) {
				return criteriaBuilder.greaterThan(join.get(this.queryCriteria.getKey()).as(Integer.class),
						Integer.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Long.class) {
				return criteriaBuilder.greaterThan(join.get(this.queryCriteria.getKey()).as(Long.class),
						Long.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Float.class) {
				return criteriaBuilder.greaterThan(join.get(this.queryCriteria.getKey()).as(Float.class),
						Float.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Double.class) {
				return criteriaBuilder.greaterThan(join.get(this.queryCriteria.getKey()).as(Double.class),
						Double.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Date.class) {
				return null; // no predicate for Date columns
			} else {
				// The raw join path lets greaterThan accept an attribute of any comparable type
				// against the text value.
				return criteriaBuilder.greaterThan(join.get(this.queryCriteria.getKey()),
						this.queryCriteria.getValue().toString());
			}
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase("<")) {
			if (join.get(this.queryCriteria.getKey()).getJavaType() == String.class) {
				return criteriaBuilder.lessThan(join.get(this.queryCriteria.getKey()).as(String.class),
						this.queryCriteria.getValue().toString());
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Integer.class) {
				return criteriaBuilder.lessThan(join.get(this.queryCriteria.getKey()).as(Integer.class),
						Integer.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Long.class) {
				return criteriaBuilder.lessThan(join.get(this.queryCriteria.getKey()).as(Long.class),
						Long.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Float.class) {
				return criteriaBuilder.lessThan(join.get(this.queryCriteria.getKey()).as(Float.class),
						Float.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Double.class) {
				return criteriaBuilder.lessThan(join.get(this.queryCriteria.getKey()).as(Double.class),
						Double.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Date.class) {
				return null; // no predicate for Date columns
			} else {
				return criteriaBuilder.lessThan(join.get(this.queryCriteria.getKey()),
						this.queryCriteria.getValue().toString());
			}
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase(">=")) {
			if (join.get(this.queryCriteria.getKey()).getJavaType() == String.class) {
				return criteriaBuilder.greaterThanOrEqualTo(join.get(this.queryCriteria.getKey()).as(String.class),
						this.queryCriteria.getValue().toString());
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Integer.class) {
				// Numeric types use ge because ge accepts only Number expressions; String and
				// other types use greaterThanOrEqualTo, which works on any comparable type.
				return criteriaBuilder.ge(join.get(this.queryCriteria.getKey()).as(Integer.class),
						Integer.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Long.class) {
				return criteriaBuilder.ge(join.get(this.queryCriteria.getKey()).as(Long.class),
						Long.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Float.class) {
				return criteriaBuilder.ge(join.get(this.queryCriteria.getKey()).as(Float.class),
						Float.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Double.class) {
				return criteriaBuilder.ge(join.get(this.queryCriteria.getKey()).as(Double.class),
						Double.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Date.class) {
				return null; // no predicate for Date columns
			} else {
				return criteriaBuilder.greaterThanOrEqualTo(join.get(this.queryCriteria.getKey()),
						this.queryCriteria.getValue().toString());
			}
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase("<=")) {
			if (join.get(this.queryCriteria.getKey()).getJavaType() == String.class) {
				return criteriaBuilder.lessThanOrEqualTo(join.get(this.queryCriteria.getKey()).as(String.class),
						this.queryCriteria.getValue().toString());
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Integer.class) {
				// The same split applies here: le for the four numeric types and lessThanOrEqualTo
				// for String and everything else.
				return criteriaBuilder.le(join.get(this.queryCriteria.getKey()).as(Integer.class),
						Integer.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Long.class) {
				return criteriaBuilder.le(join.get(this.queryCriteria.getKey()).as(Long.class),
						Long.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Float.class) {
				return criteriaBuilder.le(join.get(this.queryCriteria.getKey()).as(Float.class),
						Float.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Double.class) {
				return criteriaBuilder.le(join.get(this.queryCriteria.getKey()).as(Double.class),
						Double.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Date.class) {
				return null; // no predicate for Date columns
			} else {
				return criteriaBuilder.lessThanOrEqualTo(join.get(this.queryCriteria.getKey()),
						this.queryCriteria.getValue().toString());
			}
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase("<>")) {
			// notEqual keeps the same type-based parsing as the other comparisons, so a bad number
			// again throws NumberFormatException.
			if (join.get(this.queryCriteria.getKey()).getJavaType() == String.class) {
				return criteriaBuilder.notEqual(join.get(this.queryCriteria.getKey()).as(String.class),
						this.queryCriteria.getValue().toString());
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Integer.class) {
				return criteriaBuilder.notEqual(join.get(this.queryCriteria.getKey()).as(Integer.class),
						Integer.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Long.class) {
				return criteriaBuilder.notEqual(join.get(this.queryCriteria.getKey()).as(Long.class),
						Long.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Float.class) {
				return criteriaBuilder.notEqual(join.get(this.queryCriteria.getKey()).as(Float.class),
						Float.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Double.class) {
				return criteriaBuilder.notEqual(join.get(this.queryCriteria.getKey()).as(Double.class),
						Double.valueOf(this.queryCriteria.getValue().toString()));
			} else if (join.get(this.queryCriteria.getKey()).getJavaType() == Date.class) {
				return null; // no predicate for Date columns
			} else {
				return criteriaBuilder.notEqual(join.get(this.queryCriteria.getKey()),
						this.queryCriteria.getValue().toString());
			}
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase("ISNULL")) {
			// ISNULL and ISNOTNULL ignore the value entirely, but the caller must still supply
			// one, because the builder skips criteria whose value is missing.
			return criteriaBuilder.isNull(join.get(this.queryCriteria.getKey()));
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase("ISNOTNULL")) {
			return criteriaBuilder.isNotNull(join.get(this.queryCriteria.getKey()));
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase("NOTIN")) {
			// The value's static type is Object, so Java picks in(Object...) and passes it as one
			// element; a text value such as "1,2" is one candidate, not two.
			return criteriaBuilder.not(join.get(this.queryCriteria.getKey()).in(this.queryCriteria.getValue()));
		} else if (this.queryCriteria.getOperation().equalsIgnoreCase("IN")) {
			return join.get(this.queryCriteria.getKey()).in(this.queryCriteria.getValue());
		} else {
			// An operation string that matches none of the branches adds no condition.
			return null;
		}
	}

	/**
	 * Only stored here; toPredicate never reads it.
	 */
	public Boolean getIsOr() {
		return isOr;
	}

	public void setIsOr(Boolean isOr) {
		this.isOr = isOr;
	}
}
