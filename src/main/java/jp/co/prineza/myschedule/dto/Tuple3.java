/*
 * Extends Tuple2 with a public final third element. The static of() builds one with its type
 * arguments inferred from the call.
 */
package jp.co.prineza.myschedule.dto;

public class Tuple3<A, B, C> extends Tuple2<A, B> {
	public final C third;

	public Tuple3(A first, B second, C third) {
		super(first, second);
		this.third = third;
	}

	public static <A, B, C> Tuple3<A, B, C> of(A first, B second, C third) {
		return new Tuple3<A, B, C>(first, second, third);
	}
}
