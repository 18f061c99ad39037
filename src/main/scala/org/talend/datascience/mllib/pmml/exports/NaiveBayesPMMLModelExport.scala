/*
 * Builds a PMML naive Bayes document from a NaiveBayesRegularRecordsModel while the exporter is
 * being constructed. The model's dictionary lists each field as a name, a type and its values or
 * bin boundaries, with the label field last. Its value holds the counts for each label.
 * toTargetValueCount first regroups those counts into one list per feature slot. The loop over
 * input fields then uses those slots in order: continuous fields become inputs discretized by
 * toDiscretizeBin, and categorical fields get one pair count per value.
 */
package org.talend.datascience.mllib.pmml.exports

import org.apache.spark.mllib.classification.talend.NaiveBayesRegularRecordsModel
import org.dmg.pmml.{Array => _, _}
import org.talend.datascience.types.{Categorical, Continuous}

private[mllib] class NaiveBayesPMMLModelExport(model: NaiveBayesRegularRecordsModel, description: String)
  extends PMMLModelExport {

  // Population runs in the constructor, so the inherited pmml is already filled when construction
  // returns.
  populateNaiveBayesPMML(model)

  private def populateNaiveBayesPMML(model: NaiveBayesRegularRecordsModel): Unit = {
    pmml.getHeader.setDescription(description)

    // When either part is empty, only the description is written, and toTargetValueCount is never
    // called on an empty label array.
    if (model.dictionary.nonEmpty && model.value.nonEmpty) {
      val dataDictionary = new DataDictionary

      val miningSchema = new MiningSchema

      val inputs = new BayesInputs

      val output: BayesOutput = new BayesOutput

      val listTargetValueCounts = toTargetValueCount(model.value)

      val naiveBayesModel: NaiveBayesModel = new NaiveBayesModel(
        Double.NaN,
        MiningFunctionType.CLASSIFICATION,
        miningSchema,
        inputs,
        output)
        .setModelName("Naive Bayes for Regular Records")

      var listInputs: List[BayesInput] = List()

      // Running index into the per-slot lists, shared by all input fields, so slots are used in
      // dictionary order and then in value or bin order.
      var idFeatures = 0

      // init skips the last entry, which is the label field handled after this loop.
      for (field <- model.dictionary.init) {
        val bayesInput: BayesInput = new BayesInput(
          FieldName.create(field._1))
        var listPairCountsVals = List[PairCounts]()
        field._2 match {
          case _: Continuous => {
            dataDictionary.addDataFields(new DataField(
              FieldName.create(field._1),
              OpType.CONTINUOUS,
              DataType.DOUBLE)
            )
            // A column with no boundaries is ignored, like a categorical column with no values.
            if (field._3.nonEmpty) bayesInput.setDerivedField(
              new DerivedField(
                OpType.CATEGORICAL,
                DataType.STRING
              )
                .setExpression(
                  new Discretize(FieldName.create(field._1))
                    .addDiscretizeBins(toDiscretizeBin(field._3): _*)))
            // one pair count per discretize bin, including both open-ended bins
            for (idBin <- 0 to field._3.size if field._3.nonEmpty) {
              // n boundaries give n+1 bins, each using one slot and named like toDiscretizeBin's
              // bins. For example, boundaries 1 and 5 use slots for bins 0, 1 and 2. A field with
              // no boundaries uses no slot.
              listPairCountsVals =
                listPairCountsVals ::: List(
                  new PairCounts(idBin.toString,
                    new TargetValueCounts()
                      .addTargetValueCounts(listTargetValueCounts.init(idFeatures): _*))
                )
              idFeatures += 1
            }
          }
          case _: Categorical => {
            // The values become both the field's allowed categories and the pair count names, one
            // slot per value.
            val values = field._3.map(x => new Value(x))
            dataDictionary.addDataFields(new DataField(
              FieldName.create(field._1),
              OpType.CATEGORICAL,
              DataType.STRING)
              .addValues(values: _*)
            )
            for (featureName <- field._3) {
              listPairCountsVals =
                listPairCountsVals ::: List(
                  new PairCounts(featureName,
                    new TargetValueCounts()
                      .addTargetValueCounts(listTargetValueCounts.init(idFeatures): _*))
                )
              idFeatures += 1
            }
          }
          // Any other feature type aborts construction.
          case _ => throw new IllegalArgumentException("Export not supported for feature type: " + field._2)
        }
        miningSchema.addMiningFields(
          new MiningField(FieldName.create(field._1))
        )
        listInputs = listInputs ::: List(bayesInput.addPairCounts(listPairCountsVals: _*))
      }

      val target = model.dictionary.last
      val values = target._3.map(x => new Value(x))

      dataDictionary.addDataFields(new DataField(FieldName.create(target._1), OpType.CATEGORICAL, DataType.STRING)
        .addValues(values: _*))

      miningSchema.addMiningFields(
        new MiningField(FieldName.create(target._1))
          .setUsageType(FieldUsageType.TARGET)
      )

      // This is counted after the label field is added, so the label field is included.
      dataDictionary.setNumberOfFields(dataDictionary.getDataFields.size)

      inputs.addBayesInputs(listInputs: _*)

      // The label priors come from the last list built by toTargetValueCount.
      output.setFieldName(FieldName.create(target._1))
        .setTargetValueCounts(
          new TargetValueCounts()
            .addTargetValueCounts(listTargetValueCounts.last: _*))

      pmml.setDataDictionary(dataDictionary)
      pmml.addModels(naiveBayesModel)
    }
  }


  /*
   Each entry of aggregatedFeatures holds a label value, its count and the feature counts for that label.
   The result holds one list per feature plus a last list with the label counts; each list has one
   TargetValueCount per label.
    */
  private def toTargetValueCount(aggregatedFeatures: Array[(String, Long, Array[List[Double]])]): List[List[TargetValueCount]] = {
    val nbLabel = aggregatedFeatures.length
    val arrayFeatures = Array.fill[List[Double]](nbLabel)(List[Double]())
    // Joins each label's segments into one flat list, so that slot j is at the same position for
    // every label. For example, [[2,3],[4]] becomes [2,3,4].
    for (i <- 0 until nbLabel) {
      var arrayTemp = List[Double]()
      for (segFeature <- aggregatedFeatures(i)._3) {
        arrayTemp = arrayTemp ::: segFeature
      }
      arrayFeatures(i) = arrayFeatures(i) ::: arrayTemp
    }

    // The slot count is taken from the first label.
    val nbFeatures = arrayFeatures(0).size

    // Makes nbFeatures+1 rows of nbLabel cells. List.fill evaluates new TargetValueCount once per
    // cell.
    val res = List.fill(nbFeatures + 1, nbLabel)(new TargetValueCount)

    for (i <- 0 until nbLabel) {
      for (j <- 0 to nbFeatures) {
        val label = aggregatedFeatures(i)._1
        res(j)(i).setValue(label)
        // For example, take yes with count 10 and [2,3,4], and no with count 6 and [1,5,0]. Row 0
        // holds yes=2 and no=1, and row 3 holds the label counts yes=10 and no=6.
        if (j < nbFeatures) res(j)(i).setCount(arrayFeatures(i)(j)) else res(j)(i).setCount(aggregatedFeatures(i)._2)
      }
    }
    res
  }

  private def toDiscretizeBin(featureDict: Array[String]): List[DiscretizeBin] = {
    // Bin "0" is open on both sides with only a right margin, so it covers everything below the
    // first boundary. Boundaries must parse as doubles.
    var res = List[DiscretizeBin](
      new DiscretizeBin("0",
        new Interval(
          Interval.Closure.OPEN_OPEN)
          .setRightMargin(featureDict(0).toDouble)
      ))

    // Each pair of adjacent boundaries gives a closed-open bin. For example, ["1","5"] gives bin
    // "1" as [1,5).
    for (idBin <- 0 until featureDict.length - 1) {
      val interval = new Interval(Interval.Closure.CLOSED_OPEN)
      interval.setLeftMargin(featureDict(idBin).toDouble)
      interval.setRightMargin(featureDict(idBin + 1).toDouble)
      res = res ::: List(new DiscretizeBin((idBin + 1).toString, interval))
    }
    // The last bin starts at the last boundary with no right margin. For ["1","5"], bin "2" covers
    // 5 and above.
    res = res ::: List(
      new DiscretizeBin(featureDict.length.toString,
        new Interval(Interval.Closure.CLOSED_OPEN)
          .setLeftMargin(featureDict.last.toDouble)
      ))
    res
  }
}
