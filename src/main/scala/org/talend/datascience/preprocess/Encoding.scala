package org.talend.datascience.preprocess

import org.apache.spark.sql.types.StructType
import org.talend.datascience.types.{Continuous, DataMiningType}

object Encoding extends Serializable {

  /**
   * One segment per dictionary entry that is a field of featuresSchema, in dictionary order.
   * A categorical column gets one entry per listed value. A continuous column with boundaries
   * b0..bn-1 gets n+1 bins: x < b0, then b(k-1) <= x < bk, then x >= b(n-1). An empty values array
   * gives an empty segment; null, NaN or an unlisted value sets no entry.
   */
  def oneHot(featuresSchema: StructType,
             dictionary: Array[(String, DataMiningType, Array[String])],
             featuresSeq: Seq[Any]): Array[List[Double]] = {
    val fieldNames = featuresSchema.fieldNames
    dictionary.filter(field => fieldNames.contains(field._1)).map { case (name, miningType, values) =>
      val value = featuresSeq(fieldNames.indexOf(name))
      val (size, hot) = miningType match {
        case _: Continuous if values.nonEmpty =>
          val x = if (value == null) Double.NaN else value.toString.toDouble
          (values.length + 1, if (x.isNaN) -1 else values.count(x >= _.toDouble))
        case _ => (values.length, if (value == null) -1 else values.indexOf(value.toString))
      }
      List.tabulate(size)(i => if (i == hot) 1.0 else 0.0)
    }
  }
}
