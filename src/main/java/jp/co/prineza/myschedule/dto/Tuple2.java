package jp.co.prineza.myschedule.dto;

/**
 * Holds two final values; of() lets the type arguments be inferred.
 */
public class Tuple2<A, B> {
	public final A first;
	public final B second;

	public Tuple2(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Tuple2<A, B> of(A first, B second) {
		return new Tuple2<A, B>(first, second);
	}
}
