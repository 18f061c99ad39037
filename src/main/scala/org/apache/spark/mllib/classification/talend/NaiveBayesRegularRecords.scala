package org.apache.spark.mllib.classification.talend

import java.io.IOException

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, SQLContext}
import org.apache.spark.sql.Row
import org.talend.datascience.preprocess.Encoding
import org.talend.datascience.types.DataMiningType

/**
 * The constructor is private, so instances come only from NaiveBayesRegularRecords.train.
 */
class NaiveBayesRegularRecords private(
                                        private[this] val schema: StructType,
                                        private[this] val dictionary: Array[(String, DataMiningType, Array[String])]) extends Serializable {

  def run(rowRDDIn: RDD[Row]): NaiveBayesRegularRecordsModel = {

    // Step 0 transform rowRDD to dataFrame
    val dfRowsIn: DataFrame = new SQLContext(rowRDDIn.sparkContext).createDataFrame(rowRDDIn, schema)

    //Step 1 drop columns
    // The last dictionary entry is the label column. Every earlier entry is a feature.
    val labelDictName = dictionary.last._1

    // drop one column is the label, then set schema
    val idLabel = schema.fieldNames.indexOf(labelDictName)
    // The label field is removed here so that feature positions line up with featuresSeq, which
    // drops the same index from each row.
    val featuresSchema = StructType(schema.take(idLabel) ++ schema.drop(idLabel + 1))
    // get document "features"/words per line
    val m: RDD[(String, Array[List[Double]])] = dfRowsIn.map { row =>

      // drop one element is the label
      val featuresSeq = row.toSeq.take(idLabel) ++ row.toSeq.drop(idLabel + 1)
      val featuresVect =
        Encoding.oneHot(featuresSchema, this.dictionary, featuresSeq)
      // (label, one-hot encoded features)
      (row.get(idLabel).toString, featuresVect)
    }.cache()

    // sum the segment vector per key(label)
    val keyGroup = m.reduceByKey((v1, v2) => {
      addSegmentVector(v1, v2)
    })

    // count key frequency
    val keyFreq = m.countByKey()

    val minKeyFreq = 0
    // countByKey returns only keys that occur, so each count is at least 1. With a threshold of 0
    // this set stays empty. A higher threshold would reject labels seen that many times or fewer.
    val rareLabelSet = keyFreq.filter(_._2 <= minKeyFreq).keySet

    // These are labels listed in the dictionary that no training row carries. Labels found in the
    // data but not in the dictionary are not checked.
    val missingLabelSet = this.dictionary.last._3.toSet diff keyFreq.keySet

    if (missingLabelSet.nonEmpty || rareLabelSet.nonEmpty) {
      throw new IOException("label(s) in training data set: " + keyFreq.keySet.mkString(";") +
        "\nTraining interrupted! " +
        "Caused by Label(s): " + missingLabelSet.union(rareLabelSet).mkString(";") +
        " not found in training data set! \n" +
        "Recommend to increase \"Training percentage\" or enrich instances with those label(s).")
    }

    val aggregatedFeatures: RDD[(String, Long, Array[List[Double]])] =
      // Every key of keyGroup comes from m, so the keyFreq lookup always finds it. Each tuple is
      // (label, row count, summed one-hot segments).
      keyGroup.map(x => (x._1, keyFreq(x._1), x._2))

    // This collects one tuple per label to the driver.
    val modelValue = aggregatedFeatures.collect()

    new NaiveBayesRegularRecordsModel(this.dictionary, modelValue)
  }

  //define vector addition func
  def addSegmentVector(v1: Array[List[Double]], v2: Array[List[Double]]): Array[List[Double]] = {
    // The result has v1's segment count. v2 needs at least as many. Example: [[1,0],[0,1]] +
    // [[0,1],[0,1]] = [[1,1],[0,2]].
    var sumVector = Array[List[Double]]()
    var idx = 0

    for (seg <- v1) {
      sumVector = sumVector :+ add(seg, v2(idx))
      idx += 1
    }
    sumVector
  }

  /**
   * This adds element by element and keeps v1's length, so v2 must be at least as long.
   */
  def add(v1: List[Double], v2: List[Double]): List[Double] = {
    var v = List.fill(v1.size)(0.0)
    var i = 0
    for (c <- v1) {
      v = v.updated(i, c + v2(i))
      i += 1
    }
    v
  }

}

/**
  *
  * Classifies a set of discrete records given the label column(Multiple columns are not supported currently)
  *
  */
object NaiveBayesRegularRecords extends Serializable {

  /**
    * @param schema         The schema of input dataset/records
    * @param dictionary     Including column name, column type, and value array
    *                       which includes: 1) all distinct column values for categorical col;
    *                       2) Array(minValue, maxValue) for continuous col. NaN will be ignored;
    *                       3) Empty array means this column will be ignored for this algorithms.
    * @return NaiveBayesRegularRecordsModel which can be used for prediction
    */

  def train(rowRDDIn: RDD[Row],
            schema: StructType,
            dictionary: Array[(String, DataMiningType, Array[String])])
  : NaiveBayesRegularRecordsModel = {

    new NaiveBayesRegularRecords(schema, dictionary).run(rowRDDIn)

  }

}
